package com.zalvono.sylibx.login.amfa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvono.sylibx.login.amfa.R;

/**
 * Holds the views of activity_amfa_debug_info: the toolbar and the list of debug rows.
 */
public abstract class ActivityAmfaDebugInfoBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Toolbar toolbar;
    protected ActivityAmfaDebugInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBarLayout, RecyclerView recyclerView, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }
    @NonNull
    public static ActivityAmfaDebugInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityAmfaDebugInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityAmfaDebugInfoBinding>inflateInternal(inflater, R.layout.activity_amfa_debug_info, root, attachToRoot, component);
    }
    @NonNull
    public static ActivityAmfaDebugInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityAmfaDebugInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ActivityAmfaDebugInfoBinding>inflateInternal(inflater, R.layout.activity_amfa_debug_info, null, false, component);
    }
    public static ActivityAmfaDebugInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityAmfaDebugInfoBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityAmfaDebugInfoBinding)bind(component, view, R.layout.activity_amfa_debug_info);
    }
}
