package com.zalvono.sylibx.login.amfa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.sylibx.login.amfa.R;

/**
 * Holds the views of layout_request_dialog, the sign-in approval dialog of the amfa library.
 */
public abstract class LayoutRequestDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnApprove;
    @NonNull
    public final ImageView btnClose;
    @NonNull
    public final TextView btnDeny;
    @NonNull
    public final LinearLayout deviceDetails;
    @NonNull
    public final TextView initialText;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView textAccount;
    @NonNull
    public final TextView textCity;
    @NonNull
    public final TextView textDevice;
    @NonNull
    public final TextView textHostname;
    @NonNull
    public final TextView textTime;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView verifyNumber1;
    @NonNull
    public final TextView verifyNumber2;
    @NonNull
    public final TextView verifyNumber3;
    @NonNull
    public final LinearLayout verifyNumbers;
    @NonNull
    public final TextView verifyNumbersDesc;
    protected LayoutRequestDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView btnApprove, ImageView btnClose, TextView btnDeny, LinearLayout deviceDetails, TextView initialText, ProgressBar progressBar, TextView textAccount, TextView textCity, TextView textDevice, TextView textHostname, TextView textTime, TextView title, TextView verifyNumber1, TextView verifyNumber2, TextView verifyNumber3, LinearLayout verifyNumbers, TextView verifyNumbersDesc) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnApprove = btnApprove;
        this.btnClose = btnClose;
        this.btnDeny = btnDeny;
        this.deviceDetails = deviceDetails;
        this.initialText = initialText;
        this.progressBar = progressBar;
        this.textAccount = textAccount;
        this.textCity = textCity;
        this.textDevice = textDevice;
        this.textHostname = textHostname;
        this.textTime = textTime;
        this.title = title;
        this.verifyNumber1 = verifyNumber1;
        this.verifyNumber2 = verifyNumber2;
        this.verifyNumber3 = verifyNumber3;
        this.verifyNumbers = verifyNumbers;
        this.verifyNumbersDesc = verifyNumbersDesc;
    }
    @NonNull
    public static LayoutRequestDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayoutRequestDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<LayoutRequestDialogBinding>inflateInternal(inflater, R.layout.layout_request_dialog, root, attachToRoot, component);
    }
    @NonNull
    public static LayoutRequestDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LayoutRequestDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<LayoutRequestDialogBinding>inflateInternal(inflater, R.layout.layout_request_dialog, null, false, component);
    }
    public static LayoutRequestDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LayoutRequestDialogBinding bind(@NonNull View view, @Nullable Object component) {
        return (LayoutRequestDialogBinding)bind(component, view, R.layout.layout_request_dialog);
    }
}
