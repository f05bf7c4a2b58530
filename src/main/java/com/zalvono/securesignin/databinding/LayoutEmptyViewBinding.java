/*
 * Exposes the five views of the empty-state layout as final fields and supplies static factories
 * that either inflate layout_empty_view or bind to an existing view of it. Every overload without
 * a component argument forwards DataBindingUtil.getDefaultComponent(). Each factory ends in
 * ViewDataBinding, which hands back the concrete binding for this layout.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public abstract class LayoutEmptyViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView button;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ConstraintLayout emptyViewWrapper;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  /**
   * The view arguments are positional; the subclass constructor must supply them in exactly this
   * order from its mapped slots.
   */
  protected LayoutEmptyViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView button, TextView desc, ConstraintLayout emptyViewWrapper, ImageView icon,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.desc = desc;
    this.emptyViewWrapper = emptyViewWrapper;
    this.icon = icon;
    this.title = title;
  }

  @NonNull
  public static LayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller must add the
    // view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutEmptyViewBinding>inflateInternal(inflater, R.layout.layout_empty_view, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root to a
    // container.
    return ViewDataBinding.<LayoutEmptyViewBinding>inflateInternal(inflater, R.layout.layout_empty_view, null, false, component);
  }

  public static LayoutEmptyViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutEmptyViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from layout_empty_view.
    return (LayoutEmptyViewBinding)bind(component, view, R.layout.layout_empty_view);
  }
}
