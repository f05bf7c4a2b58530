/*
 * Typed handle for the activity_all_empty layout that exposes its add and restore buttons, restore
 * description, scroll container, app bar, toolbar and an embedded tutorial slide. The slide is
 * held as its own ViewTutorialSlideBinding rather than a plain view, so callers reach its views
 * through mainView. Every inflate overload ends in inflateInternal with the activity_all_empty
 * resource, and bind wraps an existing tree. Overloads without a component use DataBindingUtil's
 * default.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvono.securesignin.R;

public abstract class ActivityAllEmptyBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView btnAdd;

  @NonNull
  public final TextView btnRestore;

  /**
   * Binding of the included tutorial slide layout; the concrete subclass drives its lifecycle
   * owner and pending work through this parent.
   */
  @NonNull
  public final ViewTutorialSlideBinding mainView;

  @NonNull
  public final TextView restoreDescText;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The caller resolves the views from the inflated tree; this constructor only stores them.
   */
  protected ActivityAllEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, TextView btnAdd, TextView btnRestore,
      ViewTutorialSlideBinding mainView, TextView restoreDescText, NestedScrollView scrollView,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.btnAdd = btnAdd;
    this.btnRestore = btnRestore;
    this.mainView = mainView;
    this.restoreDescText = restoreDescText;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityAllEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAllEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated tree to root, while false uses root only for layout
    // parameters.
    return ViewDataBinding.<ActivityAllEmptyBinding>inflateInternal(inflater, R.layout.activity_all_empty, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAllEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAllEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAllEmptyBinding>inflateInternal(inflater, R.layout.activity_all_empty, null, false, component);
  }

  @NonNull
  public static ActivityAllEmptyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAllEmptyBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks which binding class the library builds for the view.
    return (ActivityAllEmptyBinding)bind(component, view, R.layout.activity_all_empty);
  }
}
