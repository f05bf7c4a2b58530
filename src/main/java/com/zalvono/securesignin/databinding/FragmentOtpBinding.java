package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.otp.OtpViewModel;

/**
 * Base binding for the OTP list: the list, the included empty view and the bound OtpViewModel.
 */
public abstract class FragmentOtpBinding extends ViewDataBinding {
    @NonNull
    public final LayoutEmptyViewBinding emptyView;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * Only setViewModel in the subclass should assign this, because it also marks the binding
     * dirty.
     */
    @Bindable
    protected OtpViewModel mViewModel;

    protected FragmentOtpBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LayoutEmptyViewBinding emptyView, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    public abstract void setViewModel(@Nullable OtpViewModel viewModel);

    @Nullable
    public OtpViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentOtpBinding>inflateInternal(inflater, R.layout.fragment_otp, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<FragmentOtpBinding>inflateInternal(inflater, R.layout.fragment_otp, null, false, component);
    }

    public static FragmentOtpBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOtpBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentOtpBinding)bind(component, view, R.layout.fragment_otp);
    }
}
