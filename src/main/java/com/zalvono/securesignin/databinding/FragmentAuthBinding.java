/*
 * Typed view references for the authentication list screen. They cover an included empty-state
 * layout and a status bar, each as its own binding, a RecyclerView, a SwipeRefreshLayout, and an
 * AuthViewModel variable. The static methods build the concrete binding for fragment_auth through
 * ViewDataBinding; setViewModel is left to the subclass.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.auth.AuthViewModel;

public abstract class FragmentAuthBinding extends ViewDataBinding {
  /**
   * Included layouts are exposed as nested bindings, so their own views and variables are reached
   * through them.
   */
  @NonNull
  public final LayoutEmptyViewBinding emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ViewStatusBarBinding statusBar;

  @Bindable
  protected AuthViewModel mViewModel;

  protected FragmentAuthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutEmptyViewBinding emptyView, RecyclerView recyclerView,
      SwipeRefreshLayout refreshLayout, ViewStatusBarBinding statusBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.statusBar = statusBar;
  }

  /**
   * Accepts null; getViewModel below returns whatever was stored last.
   */
  public abstract void setViewModel(@Nullable AuthViewModel viewModel);

  @Nullable
  public AuthViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false the parent only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAuthBinding>inflateInternal(inflater, R.layout.fragment_auth, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Parent and attach flag are fixed to null and false here, matching the one-argument overload.
    return ViewDataBinding.<FragmentAuthBinding>inflateInternal(inflater, R.layout.fragment_auth, null, false, component);
  }

  @NonNull
  public static FragmentAuthBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAuthBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding ViewDataBinding builds for the given view; the result is
    // then cast to this type.
    return (FragmentAuthBinding)bind(component, view, R.layout.fragment_auth);
  }
}
