package com.zalvono.sylibx.login.amfa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.sylibx.login.amfa.R;
import com.zalvono.sylibx.login.tutorial.BackupEmailViewModel;

/**
 * Holds the views of amfa_view_tutorial_slide, one page of the amfa library's tutorial, bound to its
 * backup email view model.
 */
public abstract class ViewTutorialSlideBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnPrimary;
    @NonNull
    public final TextView btnResendEmail;
    @NonNull
    public final TextView btnSecondary;
    @NonNull
    public final TextView descText;
    @NonNull
    public final TextView emailCurrent;
    @NonNull
    public final TextInputLayout emailInputLayout;
    @NonNull
    public final TextInputEditText emailText;
    @NonNull
    public final ImageView figure;
    @NonNull
    public final TextView learnMoreText;
    @NonNull
    public final LinearLayout tips;
    @NonNull
    public final TextView tipsContent;
    @NonNull
    public final TextView titleText;
    @Bindable
    protected BackupEmailViewModel mViewModel;
    protected ViewTutorialSlideBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView btnPrimary, TextView btnResendEmail, TextView btnSecondary, TextView descText, TextView emailCurrent, TextInputLayout emailInputLayout, TextInputEditText emailText, ImageView figure, TextView learnMoreText, LinearLayout tips, TextView tipsContent, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnPrimary = btnPrimary;
        this.btnResendEmail = btnResendEmail;
        this.btnSecondary = btnSecondary;
        this.descText = descText;
        this.emailCurrent = emailCurrent;
        this.emailInputLayout = emailInputLayout;
        this.emailText = emailText;
        this.figure = figure;
        this.learnMoreText = learnMoreText;
        this.tips = tips;
        this.tipsContent = tipsContent;
        this.titleText = titleText;
    }
    public abstract void setViewModel(@Nullable BackupEmailViewModel viewModel);
    @Nullable
    public BackupEmailViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ViewTutorialSlideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewTutorialSlideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ViewTutorialSlideBinding>inflateInternal(inflater, R.layout.amfa_view_tutorial_slide, root, attachToRoot, component);
    }
    @NonNull
    public static ViewTutorialSlideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewTutorialSlideBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ViewTutorialSlideBinding>inflateInternal(inflater, R.layout.amfa_view_tutorial_slide, null, false, component);
    }
    public static ViewTutorialSlideBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewTutorialSlideBinding bind(@NonNull View view, @Nullable Object component) {
        return (ViewTutorialSlideBinding)bind(component, view, R.layout.amfa_view_tutorial_slide);
    }
}
