package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;
import java.lang.String;

/**
 * Holds the views of item_login_log_detail_info, a label and value pair of the sign-in log detail
 * screen.
 */
public abstract class ItemLoginLogDetailInfoBinding extends ViewDataBinding {
    @NonNull
    public final TextView label;
    @NonNull
    public final TextView value;
    @Bindable
    protected String mLabel;
    @Bindable
    protected String mValue;
    protected ItemLoginLogDetailInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView label, TextView value) {
        super(_bindingComponent, _root, _localFieldCount);
        this.label = label;
        this.value = value;
    }
    public abstract void setLabel(@Nullable String label);
    @Nullable
    public String getLabel() {
        return mLabel;
    }
    public abstract void setValue(@Nullable String value);
    @Nullable
    public String getValue() {
        return mValue;
    }
    @NonNull
    public static ItemLoginLogDetailInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemLoginLogDetailInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemLoginLogDetailInfoBinding>inflateInternal(inflater, R.layout.item_login_log_detail_info, root, attachToRoot, component);
    }
    @NonNull
    public static ItemLoginLogDetailInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemLoginLogDetailInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ItemLoginLogDetailInfoBinding>inflateInternal(inflater, R.layout.item_login_log_detail_info, null, false, component);
    }
    public static ItemLoginLogDetailInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemLoginLogDetailInfoBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemLoginLogDetailInfoBinding)bind(component, view, R.layout.item_login_log_detail_info);
    }
}
