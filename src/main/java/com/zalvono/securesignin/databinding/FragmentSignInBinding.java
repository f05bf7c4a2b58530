/*
 * Typed binding for the sign-in layout: five public final view references set once by the
 * constructor, plus a bindable SignInViewModel slot whose setter a subclass must supply. The
 * static inflate methods build the binding by inflating R.layout.fragment_sign_in through
 * ViewDataBinding.inflateInternal, and the bind methods attach it to a view that is already
 * inflated. The overloads without a component argument pass DataBindingUtil.getDefaultComponent()
 * to the deprecated overloads that take one.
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
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.auth.SignInViewModel;

public abstract class FragmentSignInBinding extends ViewDataBinding {
    @NonNull
    public final TextInputEditText account;

    @NonNull
    public final TextInputEditText address;

    @NonNull
    public final TextView errorMessage;

    @NonNull
    public final TextInputEditText password;

    @NonNull
    public final TextView signIn;

    /**
     * getViewModel returns this field; the setter in FragmentSignInBindingImpl assigns it, and it
     * stays null until a view model is set.
     */
    @Bindable
    protected SignInViewModel mViewModel;

    /**
     * _localFieldCount is the number of observable fields the subclass watches and goes to
     * ViewDataBinding with the root; the five views are stored as given.
     */
    protected FragmentSignInBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextInputEditText account, TextInputEditText address,
            TextView errorMessage, TextInputEditText password, TextView signIn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.account = account;
        this.address = address;
        this.errorMessage = errorMessage;
        this.password = password;
        this.signIn = signIn;
    }

    public abstract void setViewModel(@Nullable SignInViewModel viewModel);

    @Nullable
    public SignInViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates with an optional parent; attachToRoot decides whether the inflated layout is
        // added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentSignInBinding>inflateInternal(inflater, R.layout.fragment_sign_in, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // No parent and no attach, so the caller must add the binding's root view to a view tree
        // itself.
        return ViewDataBinding.<FragmentSignInBinding>inflateInternal(inflater, R.layout.fragment_sign_in, null, false, component);
    }

    public static FragmentSignInBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentSignInBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view is the root of a fragment_sign_in layout; the layout id tells
        // ViewDataBinding.bind which binding to create.
        return (FragmentSignInBinding)bind(component, view, R.layout.fragment_sign_in);
    }
}
