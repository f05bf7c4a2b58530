/*
 * Typed binding for the activity_code_auth layout that exposes its toolbar and fragment container
 * as final fields. The static inflate methods inflate the layout and return the binding, and bind
 * wraps a view that is already inflated. The overloads without a component pass DataBindingUtil's
 * default component.
 */
package com.zalvono.sylibx.codeauth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.zalvono.sylibx.codeauth.ui.R;

public abstract class ActivityCodeAuthBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView fragment;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Takes views the subclass has already located; the fields never change after this.
   */
  protected ActivityCodeAuthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView fragment, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragment = fragment;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument inflate, using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated layout is added to root or only uses root for its
    // layout parameters.
    return ViewDataBinding.<ActivityCodeAuthBinding>inflateInternal(inflater, R.layout.activity_code_auth, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCodeAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view is not attached and gets no parent layout parameters.
    return ViewDataBinding.<ActivityCodeAuthBinding>inflateInternal(inflater, R.layout.activity_code_auth, null, false, component);
  }

  public static ActivityCodeAuthBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCodeAuthBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds the given view as an activity_code_auth layout and casts the result to this type.
    return (ActivityCodeAuthBinding)bind(component, view, R.layout.activity_code_auth);
  }
}
