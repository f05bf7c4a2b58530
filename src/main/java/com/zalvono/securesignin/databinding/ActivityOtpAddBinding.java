/*
 * Declares the typed binding for the OTP add screen: a fragment container and a toolbar as public
 * fields, plus static factories. Every inflate overload ends in inflateInternal with the
 * activity_otp_add layout, and bind checks an existing view against that same layout. The
 * overloads without a component pass DataBindingUtil's default component.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.zalvono.securesignin.R;

/**
 * Subclasses pass in the two mapped views; the fields are final, so they are set once in the
 * constructor.
 */
public abstract class ActivityOtpAddBinding extends ViewDataBinding {

    @NonNull
    public final FragmentContainerView fragment;
    @NonNull
    public final Toolbar toolbar;

    protected ActivityOtpAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FragmentContainerView fragment, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragment = fragment;
        this.toolbar = toolbar;
    }

    /**
     * attachToRoot works as in LayoutInflater: true adds the inflated tree to root, false uses
     * root only for layout parameters.
     */
    @NonNull
    public static ActivityOtpAddBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOtpAddBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_otp_add, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent, so the root view gets no layout parameters from a parent.
     */
    @NonNull
    public static ActivityOtpAddBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOtpAddBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_otp_add, null, false, component);
    }

    /**
     * Binds to a view already inflated from activity_otp_add instead of inflating a new one.
     */
    public static ActivityOtpAddBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityOtpAddBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityOtpAddBinding) bind(component, view, R.layout.activity_otp_add);
    }
}
