/*
 * Holds typed references to the views of the suspicious sign-in screen layout, plus the view model
 * they bind to. The static inflate and bind methods build an instance through ViewDataBinding,
 * which returns the concrete subclass; that subclass fills these fields and implements
 * setViewModel. Callers keep the returned binding, give it a view model, and reach each view
 * through the public final fields.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel;

public abstract class ActivitySuspiciousSignInBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView btnChangePassword;

  @NonNull
  public final TextView btnValidateLogin;

  @NonNull
  public final Flow buttons;

  @NonNull
  public final TextView notificationDesc;

  /**
   * Typed as a nested binding for the included notification-info layout rather than as a plain
   * view, so that layout's own views are reached through it and it is rebound together with this
   * binding.
   */
  @NonNull
  public final LayoutNotificationSuspiciousInfoBinding notificationInfo;

  @NonNull
  public final TextView notificationTips;

  @NonNull
  public final TextView notificationTitle;

  @NonNull
  public final TextView notificationUnknownDesc;

  @NonNull
  public final TextView notificationUnknownTitle;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected SuspiciousSignInViewModel mViewModel;

  /**
   * _localFieldCount goes to the base class as the number of observed fields the subclass tracks;
   * every view argument is stored unchanged in the final field of the same name.
   */
  protected ActivitySuspiciousSignInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, TextView btnChangePassword, TextView btnValidateLogin, Flow buttons,
      TextView notificationDesc, LayoutNotificationSuspiciousInfoBinding notificationInfo,
      TextView notificationTips, TextView notificationTitle, TextView notificationUnknownDesc,
      TextView notificationUnknownTitle, NestedScrollView scrollView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.btnChangePassword = btnChangePassword;
    this.btnValidateLogin = btnValidateLogin;
    this.buttons = buttons;
    this.notificationDesc = notificationDesc;
    this.notificationInfo = notificationInfo;
    this.notificationTips = notificationTips;
    this.notificationTitle = notificationTitle;
    this.notificationUnknownDesc = notificationUnknownDesc;
    this.notificationUnknownTitle = notificationUnknownTitle;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  /**
   * Accepts null; the subclass stores the value and schedules a rebind, so views depending on the
   * model are recomputed on the next binding pass.
   */
  public abstract void setViewModel(@Nullable SuspiciousSignInViewModel viewModel);

  @Nullable
  public SuspiciousSignInViewModel getViewModel() {
    // Returns null until setViewModel has been called with a non-null model.
    return mViewModel;
  }

  @NonNull
  public static ActivitySuspiciousSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component; with attachToRoot false the parent only
    // supplies layout parameters, and the caller must add the returned root view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySuspiciousSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySuspiciousSignInBinding>inflateInternal(inflater, R.layout.activity_suspicious_sign_in, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySuspiciousSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root view gets no layout parameters
    // from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySuspiciousSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Parent and attach flag are fixed to null and false here, matching the two-argument overload
    // above.
    return ViewDataBinding.<ActivitySuspiciousSignInBinding>inflateInternal(inflater, R.layout.activity_suspicious_sign_in, null, false, component);
  }

  @NonNull
  public static ActivitySuspiciousSignInBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySuspiciousSignInBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view that is already inflated; the layout id tells ViewDataBinding which binding to
    // build for it before the cast.
    return (ActivitySuspiciousSignInBinding)bind(component, view, R.layout.activity_suspicious_sign_in);
  }
}
