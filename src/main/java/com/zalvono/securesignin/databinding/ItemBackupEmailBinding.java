package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;
import java.lang.Boolean;
import java.lang.String;

/**
 * Holds the views of item_backup_email, the address row of the backup email screen, with the
 * address text and whether it can be edited.
 */
public abstract class ItemBackupEmailBinding extends ViewDataBinding {
    @NonNull
    public final View divider;
    @NonNull
    public final TextView email;
    @NonNull
    public final ConstraintLayout itemWrapper;
    @NonNull
    public final TextView title;
    @Bindable
    protected String mEmail;
    @Bindable
    protected Boolean mEnabled;
    protected ItemBackupEmailBinding(Object _bindingComponent, View _root, int _localFieldCount, View divider, TextView email, ConstraintLayout itemWrapper, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.email = email;
        this.itemWrapper = itemWrapper;
        this.title = title;
    }
    public abstract void setEmail(@Nullable String email);
    @Nullable
    public String getEmail() {
        return mEmail;
    }
    public abstract void setEnabled(@Nullable Boolean enabled);
    @Nullable
    public Boolean getEnabled() {
        return mEnabled;
    }
    @NonNull
    public static ItemBackupEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemBackupEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemBackupEmailBinding>inflateInternal(inflater, R.layout.item_backup_email, root, attachToRoot, component);
    }
    @NonNull
    public static ItemBackupEmailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemBackupEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ItemBackupEmailBinding>inflateInternal(inflater, R.layout.item_backup_email, null, false, component);
    }
    public static ItemBackupEmailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemBackupEmailBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemBackupEmailBinding)bind(component, view, R.layout.item_backup_email);
    }
}
