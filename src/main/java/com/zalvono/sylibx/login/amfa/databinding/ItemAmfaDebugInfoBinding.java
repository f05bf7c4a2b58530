package com.zalvono.sylibx.login.amfa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.sylibx.login.amfa.R;

/**
 * Holds the views of item_amfa_debug_info: one title and content row of the debug list.
 */
public abstract class ItemAmfaDebugInfoBinding extends ViewDataBinding {
    @NonNull
    public final TextView content;
    @NonNull
    public final TextView title;
    protected ItemAmfaDebugInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView content, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.title = title;
    }
    @NonNull
    public static ItemAmfaDebugInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemAmfaDebugInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemAmfaDebugInfoBinding>inflateInternal(inflater, R.layout.item_amfa_debug_info, root, attachToRoot, component);
    }
    @NonNull
    public static ItemAmfaDebugInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemAmfaDebugInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ItemAmfaDebugInfoBinding>inflateInternal(inflater, R.layout.item_amfa_debug_info, null, false, component);
    }
    public static ItemAmfaDebugInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemAmfaDebugInfoBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemAmfaDebugInfoBinding)bind(component, view, R.layout.item_amfa_debug_info);
    }
}
