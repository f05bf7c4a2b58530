/*
 * Exposes the account-type choice layout as a description text plus three included item bindings,
 * each an ItemAccountTypeBinding of its own. The static methods build the binding for
 * fragment_account_type through ViewDataBinding. No variable is declared here; the items get their
 * text, icon and colour from the concrete subclass.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public abstract class FragmentAccountTypeBinding extends ViewDataBinding {
  @NonNull
  public final TextView desc;

  /**
   * All three item fields share one binding type, so which entry is which rests only on the slot
   * the subclass passes for each one.
   */
  @NonNull
  public final ItemAccountTypeBinding typeC2;

  @NonNull
  public final ItemAccountTypeBinding typeDsm;

  @NonNull
  public final ItemAccountTypeBinding typeSynologyAccount;

  /**
   * The arguments are stored unchanged, in the order desc, typeC2, typeDsm, then the third item.
   */
  protected FragmentAccountTypeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView desc, ItemAccountTypeBinding typeC2, ItemAccountTypeBinding typeDsm,
      ItemAccountTypeBinding typeSynologyAccount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.desc = desc;
    this.typeC2 = typeC2;
    this.typeDsm = typeDsm;
    this.typeSynologyAccount = typeSynologyAccount;
  }

  @NonNull
  public static FragmentAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false the parent only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAccountTypeBinding>inflateInternal(inflater, R.layout.fragment_account_type, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAccountTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAccountTypeBinding>inflateInternal(inflater, R.layout.fragment_account_type, null, false, component);
  }

  @NonNull
  public static FragmentAccountTypeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAccountTypeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding ViewDataBinding builds for the given view; the result is
    // then cast to this type.
    return (FragmentAccountTypeBinding)bind(component, view, R.layout.fragment_account_type);
  }
}
