package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.loginlog.LoginLogItem;

/**
 * Holds the views of item_login_log, one entry of the sign-in log list, bound to a LoginLogItem.
 */
public abstract class ItemLoginLogBinding extends ViewDataBinding {
    @NonNull
    public final TextView device;
    @NonNull
    public final View divider;
    @NonNull
    public final TextView ip;
    @NonNull
    public final TextView time;
    @NonNull
    public final ImageView warningIcon;
    @Bindable
    protected LoginLogItem mViewModel;
    protected ItemLoginLogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView device, View divider, TextView ip, TextView time, ImageView warningIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.device = device;
        this.divider = divider;
        this.ip = ip;
        this.time = time;
        this.warningIcon = warningIcon;
    }
    public abstract void setViewModel(@Nullable LoginLogItem viewModel);
    @Nullable
    public LoginLogItem getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ItemLoginLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemLoginLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemLoginLogBinding>inflateInternal(inflater, R.layout.item_login_log, root, attachToRoot, component);
    }
    @NonNull
    public static ItemLoginLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemLoginLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ItemLoginLogBinding>inflateInternal(inflater, R.layout.item_login_log, null, false, component);
    }
    public static ItemLoginLogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemLoginLogBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemLoginLogBinding)bind(component, view, R.layout.item_login_log);
    }
}
