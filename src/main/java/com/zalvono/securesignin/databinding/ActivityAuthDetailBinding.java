/*
 * Typed handle for the activity_auth_detail layout. It holds a scroll view, a constraint layout
 * and six embedded child bindings: account details, backup email, MFA status, status bar and two
 * action rows. It also carries four bindable variables: three view models and a drawable for
 * action backgrounds. Their setters are abstract, so the concrete binding decides how a new value
 * marks expressions dirty, and the getters return the stored field. Inflation and binding go
 * through inflateInternal or bind with the activity_auth_detail resource, taking the default
 * component from DataBindingUtil when none is passed.
 */
package com.zalvono.securesignin.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;
import com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel;
import com.zalvono.securesignin.ui.auth.AuthDetailViewModel;
import com.zalvono.securesignin.ui.auth.BackupEmailViewModel;

public abstract class ActivityAuthDetailBinding extends ViewDataBinding {
  @NonNull
  public final LayoutAccountDetailBinding account;

  @NonNull
  public final ItemAuthDetailBackupEmailBinding backupEmail;

  @NonNull
  public final ConstraintLayout container;

  /**
   * loginLog and password share ItemAuthDetailActionBinding, so the same row layout appears twice
   * with separate bindings.
   */
  @NonNull
  public final ItemAuthDetailActionBinding loginLog;

  @NonNull
  public final LayoutMfaStatusBinding mfaEnableStatus;

  @NonNull
  public final ItemAuthDetailActionBinding password;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ViewStatusBarBinding statusBar;

  /**
   * These four variables start null, because the constructor does not set them, until their
   * setters run.
   */
  @Bindable
  protected AuthDetailViewModel mViewModel;

  @Bindable
  protected SuspiciousSignInViewModel mSuspiciousSignInViewModel;

  @Bindable
  protected BackupEmailViewModel mBackupEmailViewModel;

  @Bindable
  protected Drawable mActionBackgroundDrawable;

  protected ActivityAuthDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutAccountDetailBinding account, ItemAuthDetailBackupEmailBinding backupEmail,
      ConstraintLayout container, ItemAuthDetailActionBinding loginLog,
      LayoutMfaStatusBinding mfaEnableStatus, ItemAuthDetailActionBinding password,
      ScrollView scrollView, ViewStatusBarBinding statusBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.account = account;
    this.backupEmail = backupEmail;
    this.container = container;
    this.loginLog = loginLog;
    this.mfaEnableStatus = mfaEnableStatus;
    this.password = password;
    this.scrollView = scrollView;
    this.statusBar = statusBar;
  }

  /**
   * Subclasses supply the storing and any rebind; the annotation allows null.
   */
  public abstract void setViewModel(@Nullable AuthDetailViewModel viewModel);

  @Nullable
  public AuthDetailViewModel getViewModel() {
    // Returns the mViewModel field, which stays null until a subclass setter stores a value.
    return mViewModel;
  }

  public abstract void setSuspiciousSignInViewModel(
      @Nullable SuspiciousSignInViewModel suspiciousSignInViewModel);

  @Nullable
  public SuspiciousSignInViewModel getSuspiciousSignInViewModel() {
    return mSuspiciousSignInViewModel;
  }

  public abstract void setBackupEmailViewModel(@Nullable BackupEmailViewModel backupEmailViewModel);

  @Nullable
  public BackupEmailViewModel getBackupEmailViewModel() {
    return mBackupEmailViewModel;
  }

  /**
   * The annotation permits a null drawable.
   */
  public abstract void setActionBackgroundDrawable(@Nullable Drawable actionBackgroundDrawable);

  @Nullable
  public Drawable getActionBackgroundDrawable() {
    return mActionBackgroundDrawable;
  }

  @NonNull
  public static ActivityAuthDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAuthDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the inflated tree is not added to root, and root only lends layout
    // parameters.
    return ViewDataBinding.<ActivityAuthDetailBinding>inflateInternal(inflater, R.layout.activity_auth_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAuthDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAuthDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAuthDetailBinding>inflateInternal(inflater, R.layout.activity_auth_detail, null, false, component);
  }

  @NonNull
  public static ActivityAuthDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAuthDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks the binding class the library builds for the view, which must hold the
    // activity_auth_detail tree.
    return (ActivityAuthDetailBinding)bind(component, view, R.layout.activity_auth_detail);
  }
}
