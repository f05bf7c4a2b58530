/*
 * Declares the view references and the view model slot for the backup email screen, and supplies
 * the inflate and bind entry points that create a binding for that layout. A subclass does the
 * binding work through setViewModel, and the getter reads back whatever it stored.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.securesignin.ui.auth.BackupEmailViewModel;

public abstract class ActivityBackupEmailBinding extends ViewDataBinding {
  // views
  @NonNull
  public final ItemBackupEmailBinding backupEmail;
  @NonNull
  public final TextView btnSend;
  @NonNull
  public final TextView desc;
  @NonNull
  public final View divider;
  @NonNull
  public final SwipeRefreshLayout refreshLayout;
  @NonNull
  public final TextView sendDesc;
  @NonNull
  public final Group sendPart;
  @NonNull
  public final TextView statusText;
  @NonNull
  public final TextView tips;
  // variables
  @Bindable
  protected BackupEmailViewModel mViewModel;

  /**
   * Stores the views that the subclass located by slot; _localFieldCount sizes the base class's
   * table of observed fields.
   */
  protected ActivityBackupEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ItemBackupEmailBinding backupEmail, TextView btnSend, TextView desc, View divider,
      SwipeRefreshLayout refreshLayout, TextView sendDesc, Group sendPart, TextView statusText,
      TextView tips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backupEmail = backupEmail;
    this.btnSend = btnSend;
    this.desc = desc;
    this.divider = divider;
    this.refreshLayout = refreshLayout;
    this.sendDesc = sendDesc;
    this.sendPart = sendPart;
    this.statusText = statusText;
    this.tips = tips;
  }

  /**
   * Implemented by the subclass, which stores the view model in mViewModel and schedules a rebind.
   */
  public abstract void setViewModel(@Nullable BackupEmailViewModel ViewModel);

  @Nullable
  public BackupEmailViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityBackupEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBackupEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBackupEmailBinding>inflateInternal(inflater, com.zalvono.securesignin.R.layout.activity_backup_email, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBackupEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBackupEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller decides where the root view
    // goes.
    return ViewDataBinding.<ActivityBackupEmailBinding>inflateInternal(inflater, com.zalvono.securesignin.R.layout.activity_backup_email, null, false, component);
  }

  /**
   * Binds a view that was already inflated from activity_backup_email, using the default
   * component.
   */
  public static ActivityBackupEmailBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBackupEmailBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityBackupEmailBinding)bind(component, view, com.zalvono.securesignin.R.layout.activity_backup_email);
  }
}
