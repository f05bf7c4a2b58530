/*
 * Typed binding for the fragment_code_auth layout. It exposes the address input and its layout,
 * the error text, the sign-in view and the two header texts, together with a bindable
 * CodeAuthViewModel. Subclasses implement setViewModel, and getViewModel returns the stored model.
 * The inflate and bind overloads work as in the activity binding: the forms without a component
 * use DataBindingUtil's default component.
 */
package com.zalvono.sylibx.codeauth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.sylibx.codeauth.ui.CodeAuthViewModel;
import com.zalvono.sylibx.codeauth.ui.R;

public abstract class FragmentCodeAuthBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText address;

  @NonNull
  public final TextInputLayout addressLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView signIn;

  @NonNull
  public final TextView signInHeaderDesc;

  @NonNull
  public final TextView signInHeaderTitle;

  /**
   * Holds the model given to setViewModel; it stays null until one is set.
   */
  @Bindable
  protected CodeAuthViewModel mViewModel;

  /**
   * Receives the located views from the subclass; they are fixed once construction is done.
   */
  protected FragmentCodeAuthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText address, TextInputLayout addressLayout, TextView errorMessage,
      TextView signIn, TextView signInHeaderDesc, TextView signInHeaderTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.address = address;
    this.addressLayout = addressLayout;
    this.errorMessage = errorMessage;
    this.signIn = signIn;
    this.signInHeaderDesc = signInHeaderDesc;
    this.signInHeaderTitle = signInHeaderTitle;
  }

  /**
   * Abstract, so the concrete binding decides how a new model is stored and applied to the views.
   */
  public abstract void setViewModel(@Nullable CodeAuthViewModel viewModel);

  @Nullable
  public CodeAuthViewModel getViewModel() {
    // Returns null before any model has been set.
    return mViewModel;
  }

  @NonNull
  public static FragmentCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root or only takes its layout
    // parameters.
    return ViewDataBinding.<FragmentCodeAuthBinding>inflateInternal(inflater, R.layout.fragment_code_auth, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCodeAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the view is not attached.
    return ViewDataBinding.<FragmentCodeAuthBinding>inflateInternal(inflater, R.layout.fragment_code_auth, null, false, component);
  }

  public static FragmentCodeAuthBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCodeAuthBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated fragment_code_auth view and casts the result to this type.
    return (FragmentCodeAuthBinding)bind(component, view, R.layout.fragment_code_auth);
  }
}
