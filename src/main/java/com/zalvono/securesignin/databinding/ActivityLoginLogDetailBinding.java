/*
 * Declares handles to the id-bearing views of the login-log detail layout, plus three bindable
 * variables: a detail view model, a suspicious sign-in view model and a drawable for the action
 * area. Four of the handles are bindings of an included info-row layout rather than plain views.
 * The concrete subclass fills these through the constructor and implements the three setters,
 * which store a variable and schedule a rebind. The static factories inflate the
 * activity_login_log_detail layout or attach to it.
 */
package com.zalvono.securesignin.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityLoginLogDetailBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.TextView btnChangePassword;

    @NonNull
    public final android.widget.TextView btnValidateLogin;

    /**
     * A ConstraintLayout Group sets the visibility of every view it references in one call;
     * mapGroup and unrecognizedGroup work the same way.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Group changePasswordGroup;

    @NonNull
    public final android.widget.TextView changed;

    @NonNull
    public final android.widget.LinearLayout confirmButtons;

    @NonNull
    public final android.view.View confirmButtonsMargin;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;

    @NonNull
    public final android.widget.TextView desc;

    /**
     * device, ip, location and protocol each reuse the ItemLoginLogDetailInfoBinding layout, so
     * their inner views are reached through these fields.
     */
    @NonNull
    public final com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding device;

    @NonNull
    public final android.view.View dividerTop;

    @NonNull
    public final com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding ip;

    @NonNull
    public final com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding location;

    /**
     * This field is the container view that hosts a fragment, not the fragment itself.
     */
    @NonNull
    public final androidx.fragment.app.FragmentContainerView map;

    @NonNull
    public final androidx.constraintlayout.widget.Group mapGroup;

    @NonNull
    public final com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding protocol;

    @NonNull
    public final android.widget.TextView question;

    @NonNull
    public final android.widget.ScrollView scrollView;

    @NonNull
    public final android.widget.TextView time;

    /**
     * A Barrier positions views against the furthest edge of the views it references and draws
     * nothing itself.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Barrier timeBarrier;

    @NonNull
    public final android.widget.TextView title;

    @NonNull
    public final android.widget.ImageView transparentImage;

    @NonNull
    public final android.widget.TextView tutorial;

    @NonNull
    public final androidx.constraintlayout.widget.Group unrecognizedGroup;

    /**
     * Each bindable field is set only through its abstract setter and read back by its getter, and
     * null is allowed.
     */
    @Bindable
    protected com.zalvono.securesignin.ui.loginlog.LoginLogDetailViewModel mViewModel;
    @Bindable
    protected com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel mSuspiciousSignInViewModel;
    /**
     * The drawable is passed in as a value rather than looked up from resources here.
     */
    @Bindable
    protected Drawable mActionBackgroundDrawable;

    /**
     * Arguments arrive in alphabetical field order, so the subclass must pass its mapped slots in
     * exactly this sequence. Swapping two views of the same type, such as two TextViews, would
     * compile and assign the wrong view without any error.
     */
    protected ActivityLoginLogDetailBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView btnChangePassword
        , android.widget.TextView btnValidateLogin
        , androidx.constraintlayout.widget.Group changePasswordGroup
        , android.widget.TextView changed
        , android.widget.LinearLayout confirmButtons
        , android.view.View confirmButtonsMargin
        , androidx.constraintlayout.widget.ConstraintLayout container
        , android.widget.TextView desc
        , com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding device
        , android.view.View dividerTop
        , com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding ip
        , com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding location
        , androidx.fragment.app.FragmentContainerView map
        , androidx.constraintlayout.widget.Group mapGroup
        , com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding protocol
        , android.widget.TextView question
        , android.widget.ScrollView scrollView
        , android.widget.TextView time
        , androidx.constraintlayout.widget.Barrier timeBarrier
        , android.widget.TextView title
        , android.widget.ImageView transparentImage
        , android.widget.TextView tutorial
        , androidx.constraintlayout.widget.Group unrecognizedGroup
    ) {
        // The handles are final, so each one points at the same view for the life of the binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnChangePassword = btnChangePassword;
        this.btnValidateLogin = btnValidateLogin;
        this.changePasswordGroup = changePasswordGroup;
        this.changed = changed;
        this.confirmButtons = confirmButtons;
        this.confirmButtonsMargin = confirmButtonsMargin;
        this.container = container;
        this.desc = desc;
        this.device = device;
        this.dividerTop = dividerTop;
        this.ip = ip;
        this.location = location;
        this.map = map;
        this.mapGroup = mapGroup;
        this.protocol = protocol;
        this.question = question;
        this.scrollView = scrollView;
        this.time = time;
        this.timeBarrier = timeBarrier;
        this.title = title;
        this.transparentImage = transparentImage;
        this.tutorial = tutorial;
        this.unrecognizedGroup = unrecognizedGroup;
    }

    /**
     * The subclass implements this to store the model and request a rebind.
     */
    public abstract void setViewModel(@Nullable com.zalvono.securesignin.ui.loginlog.LoginLogDetailViewModel viewModel);

    @Nullable
    public com.zalvono.securesignin.ui.loginlog.LoginLogDetailViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Same contract as setViewModel, for the suspicious sign-in model.
     */
    public abstract void setSuspiciousSignInViewModel(@Nullable com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel suspiciousSignInViewModel);

    @Nullable
    public com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel getSuspiciousSignInViewModel() {
        return mSuspiciousSignInViewModel;
    }

    /**
     * Same contract again, for the action-area drawable.
     */
    public abstract void setActionBackgroundDrawable(@Nullable Drawable actionBackgroundDrawable);

    @Nullable
    public Drawable getActionBackgroundDrawable() {
        return mActionBackgroundDrawable;
    }

    @NonNull
    public static ActivityLoginLogDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default component registered on DataBindingUtil.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityLoginLogDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Marked deprecated; passes the component straight to inflateInternal along with the
        // layout id.
        return ViewDataBinding.<ActivityLoginLogDetailBinding>inflateInternal(inflater, com.zalvono.securesignin.R.layout.activity_login_log_detail, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityLoginLogDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityLoginLogDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The parent is null and attachToRoot is false, so the view is returned detached.
        return ViewDataBinding.<ActivityLoginLogDetailBinding>inflateInternal(inflater, com.zalvono.securesignin.R.layout.activity_login_log_detail, null, false, component);
    }

    public static ActivityLoginLogDetailBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityLoginLogDetailBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view, and the cast relies on that view coming from
        // activity_login_log_detail.
        return (ActivityLoginLogDetailBinding)bind(component, view, com.zalvono.securesignin.R.layout.activity_login_log_detail);
    }
}
