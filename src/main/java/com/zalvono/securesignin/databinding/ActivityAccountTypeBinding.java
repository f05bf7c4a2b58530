/*
 * Typed handle for the activity_account_type layout that exposes its fragment host and toolbar as
 * final fields once the layout is inflated or bound. Every factory ends in one of two library
 * entry points. inflateInternal inflates the layout resource and builds the binding, and the
 * inherited bind wraps an existing view tree. The overloads that take no component pass
 * DataBindingUtil's default component.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.zalvono.securesignin.R;

/**
 * Abstract, so the concrete subclass fills the view fields from its own lookup of the inflated
 * tree.
 */
public abstract class ActivityAccountTypeBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView fragment;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The view arguments must already be resolved from the inflated tree; this constructor only
   * stores them and passes the local field count on to the base class.
   */
  protected ActivityAccountTypeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView fragment, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragment = fragment;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // returned root view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAccountTypeBinding>inflateInternal(inflater, R.layout.activity_account_type, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAccountTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root view gets no layout parameters from a
    // container.
    return ViewDataBinding.<ActivityAccountTypeBinding>inflateInternal(inflater, R.layout.activity_account_type, null, false, component);
  }

  @NonNull
  public static ActivityAccountTypeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountTypeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to build for the given view.
    return (ActivityAccountTypeBinding)bind(component, view, R.layout.activity_account_type);
  }
}
