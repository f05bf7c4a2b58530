/*
 * Declares the binding type for the item_otp layout. It holds final references to fifteen views
 * and seven bindable variables that decide how one OTP row looks. Each variable has a getter that
 * returns its stored field and an abstract setter, so ItemOtpBindingImpl does the work of marking
 * changes and updating views. The static inflate and bind overloads are the entry points, and each
 * one ends in ViewDataBinding's inflateInternal or bind with R.layout.item_otp.
 */
package com.zalvono.securesignin.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.otp.OtpItem;

public abstract class ItemOtpBinding extends ViewDataBinding {
  @NonNull
  public final ShapeableImageView avatar;

  @NonNull
  public final TextView brandIcon;

  @NonNull
  public final View brandRightSpace;

  @NonNull
  public final TextView brandText;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final ImageView btnEdit;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView editAvatar;

  @NonNull
  public final TextView issuer;

  @NonNull
  public final Barrier leftBarrier;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView otpCode;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Barrier rightBarrier;

  @NonNull
  public final View viewCodeDots;

  /**
   * The bindable variables are nullable boxed types. ItemOtpBindingImpl unboxes them with
   * safeUnbox, so a null Boolean acts as false and a null Integer acts as 0.
   */
  @Bindable
  protected Drawable mActionBackgroundDrawable;

  @Bindable
  protected Boolean mIsActionMode;

  @Bindable
  protected Boolean mIsDragDisabled;

  @Bindable
  protected Boolean mIsSelected;

  @Bindable
  protected Drawable mForegroundDrawable;

  @Bindable
  protected Integer mStateColorRes;

  @Bindable
  protected OtpItem mViewModel;

  /**
   * Receives views that the subclass has already taken from its mapped bindings array, cast by
   * slot index. _localFieldCount goes straight to ViewDataBinding, and ItemOtpBindingImpl passes
   * 0.
   */
  protected ItemOtpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeableImageView avatar, TextView brandIcon, View brandRightSpace, TextView brandText,
      ImageView btnDelete, ImageView btnEdit, ImageView dragHandle, ImageView editAvatar,
      TextView issuer, Barrier leftBarrier, TextView name, TextView otpCode,
      ProgressBar progressBar, Barrier rightBarrier, View viewCodeDots) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.brandIcon = brandIcon;
    this.brandRightSpace = brandRightSpace;
    this.brandText = brandText;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.dragHandle = dragHandle;
    this.editAvatar = editAvatar;
    this.issuer = issuer;
    this.leftBarrier = leftBarrier;
    this.name = name;
    this.otpCode = otpCode;
    this.progressBar = progressBar;
    this.rightBarrier = rightBarrier;
    this.viewCodeDots = viewCodeDots;
  }

  public abstract void setActionBackgroundDrawable(@Nullable Drawable actionBackgroundDrawable);

  @Nullable
  public Drawable getActionBackgroundDrawable() {
    return mActionBackgroundDrawable;
  }

  public abstract void setIsActionMode(@Nullable Boolean isActionMode);

  @Nullable
  public Boolean getIsActionMode() {
    return mIsActionMode;
  }

  public abstract void setIsDragDisabled(@Nullable Boolean isDragDisabled);

  @Nullable
  public Boolean getIsDragDisabled() {
    return mIsDragDisabled;
  }

  public abstract void setIsSelected(@Nullable Boolean isSelected);

  @Nullable
  public Boolean getIsSelected() {
    return mIsSelected;
  }

  public abstract void setForegroundDrawable(@Nullable Drawable foregroundDrawable);

  @Nullable
  public Drawable getForegroundDrawable() {
    return mForegroundDrawable;
  }

  public abstract void setStateColorRes(@Nullable Integer stateColorRes);

  @Nullable
  public Integer getStateColorRes() {
    return mStateColorRes;
  }

  public abstract void setViewModel(@Nullable OtpItem viewModel);

  @Nullable
  public OtpItem getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ItemOtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Resolves DataBindingUtil's default component. With attachToRoot true, the inflated row is
    // added to root, as LayoutInflater does.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemOtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemOtpBinding>inflateInternal(inflater, R.layout.item_otp, root, attachToRoot, component);
  }

  @NonNull
  public static ItemOtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemOtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attachment, so the row's layout params are not resolved
    // against any container.
    return ViewDataBinding.<ItemOtpBinding>inflateInternal(inflater, R.layout.item_otp, null, false, component);
  }

  /**
   * Wraps a view that is already inflated instead of inflating a new one. The cast in the overload
   * below assumes the view came from item_otp.
   */
  public static ItemOtpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemOtpBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemOtpBinding)bind(component, view, R.layout.item_otp);
  }
}
