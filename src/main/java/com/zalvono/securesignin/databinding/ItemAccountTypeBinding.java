/*
 * Keeps direct references to the views of the account-type list item layout and to the four values
 * shown in it, and offers static factories that inflate that layout or attach to a view already
 * inflated from it. Values change only through the abstract setters, which a subclass implements
 * to store the value and schedule a rebind; each getter returns the last value stored. The
 * overloads without a component pass DataBindingUtil's default component and delegate to the
 * variants that take one.
 */
package com.zalvono.securesignin.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

/**
 * A concrete subclass must implement all four setters; the view fields are final, so each view
 * reference is fixed for the life of the binding.
 */
public abstract class ItemAccountTypeBinding extends ViewDataBinding {
  @NonNull
  public final TextView account;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final View brandRightSpace;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView hostname;

  @NonNull
  public final ConstraintLayout item;

  /**
   * Boxed so it can hold null; when the tint is applied, a null color is unboxed to 0.
   */
  @Bindable
  protected Integer mIconBackground;

  @Bindable
  protected Drawable mIconDrawable;

  @Bindable
  protected String mAccountType;

  @Bindable
  protected String mAccountTypeDesc;

  /**
   * Each view argument is assigned to the field at the same position, so callers must keep this
   * order; _localFieldCount tells the base class how many observable fields the subclass tracks.
   */
  protected ItemAccountTypeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView account, ImageView avatar, View brandRightSpace, View divider, TextView hostname,
      ConstraintLayout item) {
    super(_bindingComponent, _root, _localFieldCount);
    this.account = account;
    this.avatar = avatar;
    this.brandRightSpace = brandRightSpace;
    this.divider = divider;
    this.hostname = hostname;
    this.item = item;
  }

  /**
   * In ItemAccountTypeBindingImpl this stores the value and requests a rebind, so the getter below
   * already returns the new value before any view shows it.
   */
  public abstract void setIconBackground(@Nullable Integer iconBackground);

  @Nullable
  public Integer getIconBackground() {
    return mIconBackground;
  }

  public abstract void setIconDrawable(@Nullable Drawable iconDrawable);

  @Nullable
  public Drawable getIconDrawable() {
    return mIconDrawable;
  }

  public abstract void setAccountType(@Nullable String accountType);

  @Nullable
  public String getAccountType() {
    return mAccountType;
  }

  public abstract void setAccountTypeDesc(@Nullable String accountTypeDesc);

  @Nullable
  public String getAccountTypeDesc() {
    return mAccountTypeDesc;
  }

  @NonNull
  public static ItemAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the inflated view is returned without being added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_account_type, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ItemAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemAccountTypeBinding>inflateInternal(inflater, R.layout.item_account_type, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAccountTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add getRoot() to a view
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_account_type, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ItemAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAccountTypeBinding>inflateInternal(inflater, R.layout.item_account_type, null, false, component);
  }

  /**
   * The view must have been inflated from item_account_type for the binding it finds to be of this
   * type.
   */
  public static ItemAccountTypeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ItemAccountTypeBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemAccountTypeBinding)bind(component, view, R.layout.item_account_type);
  }
}
