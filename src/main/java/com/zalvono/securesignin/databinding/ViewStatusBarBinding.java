/*
 * Gives typed fields for the view_status_bar layout: a status text and the ConstraintLayout that
 * wraps it. Every static inflate and bind overload ends in the library call for
 * R.layout.view_status_bar. The overloads without a component use DataBindingUtil's default
 * component. The fields are final and set once by the constructor that the library-built subclass
 * calls.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

/**
 * Abstract, so that the layout's subclass builds it and supplies both views.
 */
public abstract class ViewStatusBarBinding extends ViewDataBinding {

    @NonNull
    public final TextView statusText;

    @NonNull
    public final ConstraintLayout statusWrapper;

    /**
     * The subclass must pass the text view first and the wrapper second, matching the parameter
     * order.
     */
    protected ViewStatusBarBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextView statusText, ConstraintLayout statusWrapper) {
        super(_bindingComponent, _root, _localFieldCount);
        this.statusText = statusText;
        this.statusWrapper = statusWrapper;
    }

    @NonNull
    public static ViewStatusBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewStatusBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates view_status_bar, optionally into root, and returns its binding with the given
        // component.
        return ViewDataBinding.<ViewStatusBarBinding>inflateInternal(inflater, R.layout.view_status_bar, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewStatusBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewStatusBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // The result is not attached to any parent.
        return ViewDataBinding.<ViewStatusBarBinding>inflateInternal(inflater, R.layout.view_status_bar, null, false, bindingComponent);
    }

    @NonNull
    public static ViewStatusBarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewStatusBarBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Works only when the binding the library makes for this layout id is a
        // ViewStatusBarBinding.
        return (ViewStatusBarBinding)bind(bindingComponent, view, R.layout.view_status_bar);
    }
}
