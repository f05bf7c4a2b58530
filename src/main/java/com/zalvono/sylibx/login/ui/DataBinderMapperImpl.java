package com.zalvono.sylibx.login.ui;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The login library's mapper. The library has no binding layouts yet, so it binds nothing and only
 * names the variable ids of its BR.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(22);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.accountType, "accountType");
      sKeys.put(BR.accountTypeDesc, "accountTypeDesc");
      sKeys.put(BR.actionBackgroundDrawable, "actionBackgroundDrawable");
      sKeys.put(BR.authItem, "authItem");
      sKeys.put(BR.backupEmailViewModel, "backupEmailViewModel");
      sKeys.put(BR.email, "email");
      sKeys.put(BR.enabled, "enabled");
      sKeys.put(BR.foregroundDrawable, "foregroundDrawable");
      sKeys.put(BR.iconBackground, "iconBackground");
      sKeys.put(BR.iconDrawable, "iconDrawable");
      sKeys.put(BR.isActionMode, "isActionMode");
      sKeys.put(BR.isDragDisabled, "isDragDisabled");
      sKeys.put(BR.isMfaEnable, "isMfaEnable");
      sKeys.put(BR.isSelected, "isSelected");
      sKeys.put(BR.label, "label");
      sKeys.put(BR.recommendViewModel, "recommendViewModel");
      sKeys.put(BR.stateColorRes, "stateColorRes");
      sKeys.put(BR.suspiciousSignInViewModel, "suspiciousSignInViewModel");
      sKeys.put(BR.title, "title");
      sKeys.put(BR.value, "value");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }
}
