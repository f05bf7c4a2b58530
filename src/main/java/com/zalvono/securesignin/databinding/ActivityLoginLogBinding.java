/*
 * Declares the view handles and the bindable view model for the login-log list layout, along with
 * static factories that inflate that layout or attach to an existing view. Each factory ends in
 * ViewDataBinding's inflateInternal or bind with the activity_login_log layout id. The concrete
 * subclass supplies setViewModel and the expression logic.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityLoginLogBinding extends ViewDataBinding {

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

    /**
     * Read back by getViewModel and written by the subclass's setViewModel, which also schedules a
     * rebind.
     */
    @Bindable
    protected com.zalvono.securesignin.ui.loginlog.BaseLoginLogViewModel mViewModel;

    /**
     * The subclass passes views in this parameter order from its mapped slot array. The count is
     * how many observable fields it watches.
     */
    protected ActivityLoginLogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout container
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    public abstract void setViewModel(@Nullable com.zalvono.securesignin.ui.loginlog.BaseLoginLogViewModel viewModel);

    @Nullable
    public com.zalvono.securesignin.ui.loginlog.BaseLoginLogViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityLoginLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component set on DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityLoginLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityLoginLogBinding>inflateInternal(inflater, com.zalvono.securesignin.R.layout.activity_login_log, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityLoginLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityLoginLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and no attach, so layout parameters from a parent are not
        // applied.
        return ViewDataBinding.<ActivityLoginLogBinding>inflateInternal(inflater, com.zalvono.securesignin.R.layout.activity_login_log, null, false, component);
    }

    public static ActivityLoginLogBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityLoginLogBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id picks which binding class is built, and the cast holds for views inflated
        // from activity_login_log.
        return (ActivityLoginLogBinding)bind(component, view, com.zalvono.securesignin.R.layout.activity_login_log);
    }
}
