/*
 * Holds direct references to the views of activity_code_capture_first_time: an app bar with a
 * toolbar, a title, a container layout and an included code-capture view. That included view is
 * reached through its own binding in viewCodeCaptureLayout. The static inflate and bind overloads
 * all go through ViewDataBinding with that layout id, using DataBindingUtil's default component
 * unless one is passed in.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvono.securesignin.R;

@SuppressWarnings("unused")
public abstract class ActivityCodeCaptureFirstTimeBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final ConstraintLayout layout;
    @NonNull
    public final TextView title;
    @NonNull
    public final Toolbar toolbar;
    /**
     * This field is a nested binding rather than a view, so the views of the included layout are
     * reached through it.
     */
    @NonNull
    public final ViewCodeCaptureBinding viewCodeCaptureLayout;
    /**
     * The views and the nested binding arrive already located; the constructor only stores them,
     * and _localFieldCount sizes the base class's observer table.
     */
    protected ActivityCodeCaptureFirstTimeBinding(Object _bindingComponent, View _root,
        int _localFieldCount, AppBarLayout appBarLayout, ConstraintLayout layout, TextView title,
        Toolbar toolbar, ViewCodeCaptureBinding viewCodeCaptureLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.layout = layout;
        this.title = title;
        this.toolbar = toolbar;
        this.viewCodeCaptureLayout = viewCodeCaptureLayout;
    }
    /**
     * With attachToRoot false, root only supplies layout parameters, and the inflated view is not
     * added to it.
     */
    @NonNull
    public static ActivityCodeCaptureFirstTimeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityCodeCaptureFirstTimeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityCodeCaptureFirstTimeBinding>inflateInternal(inflater, R.layout.activity_code_capture_first_time, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, so the result is unattached and takes no layout parameters from a
     * container.
     */
    @NonNull
    public static ActivityCodeCaptureFirstTimeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityCodeCaptureFirstTimeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ActivityCodeCaptureFirstTimeBinding>inflateInternal(inflater, R.layout.activity_code_capture_first_time, null, false, component);
    }
    /**
     * Binds an existing view; the cast assumes that view was inflated from
     * activity_code_capture_first_time.
     */
    public static ActivityCodeCaptureFirstTimeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityCodeCaptureFirstTimeBinding bind(@NonNull View view,
        @Nullable Object component) {
        return (ActivityCodeCaptureFirstTimeBinding)bind(component, view, R.layout.activity_code_capture_first_time);
    }
}
