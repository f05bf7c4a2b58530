/*
 * Holds references to the views of the suspicious-notification info panel: icons paired with
 * account, agent and server texts, an agent detail text, two more images and a ConstraintLayout
 * Group. The layout declares no variables, so this class has no setters and only carries view
 * references. Static inflate and bind factories target layout_notification_suspicious_info, and
 * the overloads without a component forward DataBindingUtil.getDefaultComponent().
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public abstract class LayoutNotificationSuspiciousInfoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView accountIcon;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final TextView agentDetailText;

  @NonNull
  public final ImageView agentIcon;

  @NonNull
  public final TextView agentText;

  @NonNull
  public final View agentTop;

  @NonNull
  public final ImageView array1;

  @NonNull
  public final ImageView array2;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so changing
   * nasOnlyPart toggles that whole set of views at once.
   */
  @NonNull
  public final Group nasOnlyPart;

  @NonNull
  public final ImageView serverIcon;

  @NonNull
  public final TextView serverText;

  /**
   * The eleven view arguments are positional; the subclass must pass them in exactly this order
   * from its mapped slots.
   */
  protected LayoutNotificationSuspiciousInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView accountIcon, TextView accountText, TextView agentDetailText,
      ImageView agentIcon, TextView agentText, View agentTop, ImageView array1, ImageView array2,
      Group nasOnlyPart, ImageView serverIcon, TextView serverText) {
    // _localFieldCount is the number of observable fields the binding tracks; the subclass passes
    // 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.accountIcon = accountIcon;
    this.accountText = accountText;
    this.agentDetailText = agentDetailText;
    this.agentIcon = agentIcon;
    this.agentText = agentText;
    this.agentTop = agentTop;
    this.array1 = array1;
    this.array2 = array2;
    this.nasOnlyPart = nasOnlyPart;
    this.serverIcon = serverIcon;
    this.serverText = serverText;
  }

  @NonNull
  public static LayoutNotificationSuspiciousInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot true adds the panel to root immediately; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutNotificationSuspiciousInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutNotificationSuspiciousInfoBinding>inflateInternal(inflater, R.layout.layout_notification_suspicious_info, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutNotificationSuspiciousInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutNotificationSuspiciousInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the caller must add the returned root view to a container.
    return ViewDataBinding.<LayoutNotificationSuspiciousInfoBinding>inflateInternal(inflater, R.layout.layout_notification_suspicious_info, null, false, component);
  }

  public static LayoutNotificationSuspiciousInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutNotificationSuspiciousInfoBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of an inflated layout_notification_suspicious_info, otherwise the
    // cast does not hold.
    return (LayoutNotificationSuspiciousInfoBinding)bind(component, view, R.layout.layout_notification_suspicious_info);
  }
}
