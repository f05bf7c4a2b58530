/*
 * Keeps references to the views of the auth list item layout, including its edit, delete and drag
 * controls, warning markers and barriers, together with six bound values: an AuthItem, three
 * Boolean switches and two drawables. Values change only through the abstract setters, which a
 * subclass implements to store the value and apply it to these views. Each getter returns the
 * stored field unchanged, which may be null. The static inflate and bind methods create or attach
 * a binding for the item_auth layout, and the overloads without a component supply
 * DataBindingUtil's default component before delegating.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.auth.AuthItem;

/**
 * A concrete subclass must implement all six setters; every view field is final, so no view
 * reference can be swapped after construction.
 */
public abstract class ItemAuthBinding extends ViewDataBinding {
  @NonNull
  public final TextView account;

  @NonNull
  public final TextView address;

  @NonNull
  public final ShapeableImageView avatar;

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
  public final TextView error;

  @NonNull
  public final TextView hostname;

  @NonNull
  public final ImageView iconOffline;

  /**
   * Barriers are ConstraintLayout helpers that draw nothing; they give other views in the item a
   * shared edge to constrain against.
   */
  @NonNull
  public final Barrier leftBarrier;

  @NonNull
  public final Barrier rightBarrier;

  @NonNull
  public final ImageView warningDot;

  @NonNull
  public final ImageView warningDotStroke;

  /**
   * The bound fields are protected so the subclass's setters can assign them directly.
   */
  @Bindable
  protected AuthItem mViewModel;

  /**
   * Boxed Boolean rather than boolean, so each switch can also hold null, which its getter returns
   * unchanged.
   */
  @Bindable
  protected Boolean mIsActionMode;

  @Bindable
  protected Boolean mIsDragDisabled;

  @Bindable
  protected Boolean mIsSelected;

  @Bindable
  protected Drawable mForegroundDrawable;

  @Bindable
  protected Drawable mActionBackgroundDrawable;

  /**
   * Each view argument is assigned to the field at the same position, so callers must pass them in
   * exactly this order.
   */
  protected ItemAuthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView account, TextView address, ShapeableImageView avatar, View brandRightSpace,
      TextView brandText, ImageView btnDelete, ImageView btnEdit, ImageView dragHandle,
      ImageView editAvatar, TextView error, TextView hostname, ImageView iconOffline,
      Barrier leftBarrier, Barrier rightBarrier, ImageView warningDot, ImageView warningDotStroke) {
    super(_bindingComponent, _root, _localFieldCount);
    this.account = account;
    this.address = address;
    this.avatar = avatar;
    this.brandRightSpace = brandRightSpace;
    this.brandText = brandText;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.dragHandle = dragHandle;
    this.editAvatar = editAvatar;
    this.error = error;
    this.hostname = hostname;
    this.iconOffline = iconOffline;
    this.leftBarrier = leftBarrier;
    this.rightBarrier = rightBarrier;
    this.warningDot = warningDot;
    this.warningDotStroke = warningDotStroke;
  }

  /**
   * Abstract here, so what setting the view model does to the views depends entirely on the
   * subclass instance that inflation returns.
   */
  public abstract void setViewModel(@Nullable AuthItem viewModel);

  @Nullable
  public AuthItem getViewModel() {
    return mViewModel;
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

  public abstract void setActionBackgroundDrawable(@Nullable Drawable actionBackgroundDrawable);

  @Nullable
  public Drawable getActionBackgroundDrawable() {
    return mActionBackgroundDrawable;
  }

  /**
   * Returns the concrete binding created for item_auth, typed as this abstract class.
   */
  @NonNull
  public static ItemAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_auth, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ItemAuthBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The type argument fixes only the static return type; the object returned is the binding that
    // inflation creates for item_auth.
    return ViewDataBinding.<ItemAuthBinding>inflateInternal(inflater, R.layout.item_auth, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and does not attach, so the caller must place getRoot() into its
    // own hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_auth, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ItemAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAuthBinding>inflateInternal(inflater, R.layout.item_auth, null, false, component);
  }

  /**
   * Meant for a view already inflated from item_auth that does not yet have this binding's
   * references at hand.
   */
  public static ItemAuthBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ItemAuthBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the binding found for the view belongs to the item_auth layout.
    return (ItemAuthBinding)bind(component, view, R.layout.item_auth);
  }
}
