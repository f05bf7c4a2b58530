/*
 * Declares the binding type for the layout_account_detail layout. It holds final references to
 * four views (account, avatar, brandText, hostname) and two bindable variables, an action
 * background drawable and an AuthItem. The getters return the stored fields, while the setters are
 * abstract, so a concrete subclass stores values and rebinds. The static inflate and bind
 * overloads reach ViewDataBinding's inflateInternal or bind with R.layout.layout_account_detail.
 */
package com.zalvono.securesignin.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.auth.AuthItem;

public abstract class LayoutAccountDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView account;

  @NonNull
  public final ShapeableImageView avatar;

  @NonNull
  public final TextView brandText;

  @NonNull
  public final TextView hostname;

  @Bindable
  protected Drawable mActionBackgroundDrawable;

  /**
   * Both variables start as null, and their getters return null until a setter has run.
   */
  @Bindable
  protected AuthItem mAuthItem;

  /**
   * Takes views that a subclass has already located and passes _localFieldCount to ViewDataBinding
   * unchanged.
   */
  protected LayoutAccountDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView account, ShapeableImageView avatar, TextView brandText, TextView hostname) {
    super(_bindingComponent, _root, _localFieldCount);
    this.account = account;
    this.avatar = avatar;
    this.brandText = brandText;
    this.hostname = hostname;
  }

  public abstract void setActionBackgroundDrawable(@Nullable Drawable actionBackgroundDrawable);

  @Nullable
  public Drawable getActionBackgroundDrawable() {
    return mActionBackgroundDrawable;
  }

  public abstract void setAuthItem(@Nullable AuthItem authItem);

  @Nullable
  public AuthItem getAuthItem() {
    return mAuthItem;
  }

  @NonNull
  public static LayoutAccountDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in DataBindingUtil's default component. The overloads that take an explicit component
    // are deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutAccountDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutAccountDetailBinding>inflateInternal(inflater, R.layout.layout_account_detail, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutAccountDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutAccountDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so layout params are not resolved against any
    // container.
    return ViewDataBinding.<LayoutAccountDetailBinding>inflateInternal(inflater, R.layout.layout_account_detail, null, false, component);
  }

  public static LayoutAccountDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAccountDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated view. The cast assumes the view belongs to layout_account_detail.
    return (LayoutAccountDetailBinding)bind(component, view, R.layout.layout_account_detail);
  }
}
