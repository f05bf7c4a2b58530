/*
 * Declares the typed binding for the backup email row: it exposes the divider, the wrapper, the
 * status and title text views and a warning dot. It also holds a BackupEmailViewModel and offers
 * inflate and bind factories tied to R.layout.item_auth_detail_backup_email. setViewModel is
 * abstract, so a subclass decides how a new model reaches the views.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.auth.BackupEmailViewModel;

public abstract class ItemAuthDetailBackupEmailBinding extends ViewDataBinding {
    @NonNull
    public final View divider;
    @NonNull
    public final ConstraintLayout itemWrapper;
    @NonNull
    public final TextView status;
    @NonNull
    public final TextView title;
    @NonNull
    public final ImageView warningDot;
    /**
     * getViewModel returns this field; the only assignment in view is left to subclasses.
     */
    @Bindable
    protected BackupEmailViewModel mViewModel;
    /**
     * Subclasses must pass the views in this order: divider, wrapper, status, title, warning dot.
     */
    protected ItemAuthDetailBackupEmailBinding(Object _bindingComponent, View _root, int _localFieldCount, View divider, ConstraintLayout itemWrapper, TextView status, TextView title, ImageView warningDot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.itemWrapper = itemWrapper;
        this.status = status;
        this.title = title;
        this.warningDot = warningDot;
    }
    @Nullable
    public BackupEmailViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ItemAuthDetailBackupEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent; root may be null, and with attachToRoot true the
        // row is added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemAuthDetailBackupEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemAuthDetailBackupEmailBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_auth_detail_backup_email, root, attachToRoot, component);
    }
    @NonNull
    public static ItemAuthDetailBackupEmailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemAuthDetailBackupEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching.
        return (ItemAuthDetailBackupEmailBinding)inflateInternal(inflater, R.layout.item_auth_detail_backup_email, null, false, component);
    }
    public static ItemAuthDetailBackupEmailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemAuthDetailBackupEmailBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view already inflated from this layout, using the given component.
        return (ItemAuthDetailBackupEmailBinding)bind(component, view, R.layout.item_auth_detail_backup_email);
    }
    /**
     * Abstract; getViewModel returns whatever the implementation stores in mViewModel.
     */
    public abstract void setViewModel(@Nullable BackupEmailViewModel ViewModel);
}
