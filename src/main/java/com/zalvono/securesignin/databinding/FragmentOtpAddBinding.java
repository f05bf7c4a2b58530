/*
 * Declares the six views and the view model slot of the OTP add layout's binding, plus the static
 * entry points that create it. inflate builds R.layout.fragment_otp_add, and bind wraps a view of
 * that layout that is already inflated. Both go through ViewDataBinding, which constructs a
 * concrete subclass that fills the final view fields through the constructor below.
 */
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.otp.OtpAddViewModel;

public abstract class FragmentOtpAddBinding extends ViewDataBinding {
    @NonNull
    public final TextInputEditText account;
    @NonNull
    public final TextInputLayout accountLayout;
    @NonNull
    public final TextView addBtn;
    @NonNull
    public final TextView errorMessage;
    @NonNull
    public final TextInputEditText secret;
    @NonNull
    public final TextInputLayout secretLayout;
    @Bindable
    protected OtpAddViewModel mViewModel;

    /**
     * _localFieldCount is how many observer slots the subclass uses. The six views are assigned
     * once here and never change.
     */
    protected FragmentOtpAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextInputEditText account, TextInputLayout accountLayout, TextView addBtn,
        TextView errorMessage, TextInputEditText secret, TextInputLayout secretLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.account = account;
        this.accountLayout = accountLayout;
        this.addBtn = addBtn;
        this.errorMessage = errorMessage;
        this.secret = secret;
        this.secretLayout = secretLayout;
    }

    /**
     * Implementations store the model in mViewModel and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable OtpAddViewModel viewModel);

    @Nullable
    public OtpAddViewModel getViewModel() {
        // Returns the last model set, or null before any setViewModel call.
        return mViewModel;
    }

    @NonNull
    public static FragmentOtpAddBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent held by DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOtpAddBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout params, and the new view is not added
        // to it.
        return ViewDataBinding.<FragmentOtpAddBinding>inflateInternal(inflater, R.layout.fragment_otp_add, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentOtpAddBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOtpAddBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // No parent is given, so the returned root view gets no layout params from a container.
        return ViewDataBinding.<FragmentOtpAddBinding>inflateInternal(inflater, R.layout.fragment_otp_add, null, false, component);
    }

    public static FragmentOtpAddBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOtpAddBinding bind(@NonNull View view, @Nullable Object component) {
        // The view is expected to be the root of a fragment_otp_add layout, because the result is
        // cast to this binding type.
        return (FragmentOtpAddBinding)bind(component, view, R.layout.fragment_otp_add);
    }
}
