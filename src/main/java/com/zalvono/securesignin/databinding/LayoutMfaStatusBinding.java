/*
 * Exposes the six views of the MFA status row and one bindable Boolean, mIsMfaEnable, which
 * selects what the row shows. The subclass implements setIsMfaEnable to store the value and
 * schedule a rebind. getIsMfaEnable returns the stored value, which can be null. Static inflate
 * and bind factories target layout_mfa_status, and overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package com.zalvono.securesignin.databinding;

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

public abstract class LayoutMfaStatusBinding extends ViewDataBinding {
  /**
   * Protected so the subclass setter can write it and executeBindings can read it; it is null
   * until set.
   */
  @Bindable
  protected Boolean mIsMfaEnable;

  @NonNull
  public final View divider;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout itemWrapper;

  @NonNull
  public final TextView mfaDesc;

  @NonNull
  public final TextView title;

  protected LayoutMfaStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, View dividerTop, ImageView icon, ConstraintLayout itemWrapper, TextView mfaDesc,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.dividerTop = dividerTop;
    this.icon = icon;
    this.itemWrapper = itemWrapper;
    this.mfaDesc = mfaDesc;
    this.title = title;
  }

  /**
   * Implementations must store the value and mark it dirty; assigning the field directly would
   * skip the rebind.
   */
  public abstract void setIsMfaEnable(@Nullable Boolean isMfaEnable);

  @Nullable
  public Boolean getIsMfaEnable() {
    return mIsMfaEnable;
  }

  @NonNull
  public static LayoutMfaStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMfaStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated row is added to root at once; with false, root only
    // provides layout parameters.
    return ViewDataBinding.<LayoutMfaStatusBinding>inflateInternal(inflater, R.layout.layout_mfa_status, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutMfaStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMfaStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the caller must add the returned root view to a container.
    return ViewDataBinding.<LayoutMfaStatusBinding>inflateInternal(inflater, R.layout.layout_mfa_status, null, false, component);
  }

  public static LayoutMfaStatusBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutMfaStatusBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on a view inflated from layout_mfa_status, because the result is cast to this
    // type.
    return (LayoutMfaStatusBinding)bind(component, view, R.layout.layout_mfa_status);
  }
}
