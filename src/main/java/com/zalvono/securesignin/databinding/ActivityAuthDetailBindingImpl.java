/*
 * Binds the authentication detail screen: a scroll view holding a container with a progress bar
 * and six included sub-layouts. Four inputs drive it: an auth detail view model, a backup email
 * view model, a suspicious sign-in view model and a background drawable. Setters and change
 * callbacks only record work as bits in mDirtyFlags and request a rebind. executeBindings later
 * snapshots and clears those bits, reads just the values the bits call for, re-registers
 * observers, and pushes visibility, items and titles to the views. Included bindings get
 * invalidation, the pending check and the lifecycle owner forwarded, and run their own bindings
 * after this one has set their variables.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.securesignin.R;

public class ActivityAuthDetailBindingImpl extends ActivityAuthDetailBinding  {

    /**
     * Describes which layouts are included and where, so mapBindings can create a sub-binding for
     * each; it is sized for the 9 binding slots this layout uses.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        // The six includes sit under the view in slot 1 and fill slots 3 to 8 in the order listed;
        // item_auth_detail_action is listed twice, so slots 5 and 6 hold two separate bindings of
        // the same type.
        sIncludes.setIncludes(1, 
            new String[] {"layout_account_detail", "layout_mfa_status", "item_auth_detail_action", "item_auth_detail_action", "item_auth_detail_backup_email", "view_status_bar"},
            new int[] {3, 4, 5, 6, 7, 8},
            new int[] {com.zalvono.securesignin.R.layout.layout_account_detail, com.zalvono.securesignin.R.layout.layout_mfa_status,
                com.zalvono.securesignin.R.layout.item_auth_detail_action, com.zalvono.securesignin.R.layout.item_auth_detail_action, 
                com.zalvono.securesignin.R.layout.item_auth_detail_backup_email, com.zalvono.securesignin.R.layout.view_status_bar});
        // Null means mapBindings looks up no views by id alone; each view this class holds comes
        // from a numbered slot.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.ProgressBar mboundView2;

    /**
     * mapBindings walks the inflated tree once and fills a 9-element array by slot: 0 is the
     * scroll view, 1 the container, 2 the progress bar, 3 to 8 the included bindings.
     */
    public ActivityAuthDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityAuthDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 12 is the number of local observable slots, matching localFieldId 0 to 11 handled in
        // onFieldChange.
        super(bindingComponent, root, 12
            , (com.zalvono.securesignin.databinding.LayoutAccountDetailBinding) bindings[3]
            , (com.zalvono.securesignin.databinding.ItemAuthDetailBackupEmailBinding) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.zalvono.securesignin.databinding.ItemAuthDetailActionBinding) bindings[5]
            , (com.zalvono.securesignin.databinding.LayoutMfaStatusBinding) bindings[4]
            , (com.zalvono.securesignin.databinding.ItemAuthDetailActionBinding) bindings[6]
            , (android.widget.ScrollView) bindings[0]
            , (com.zalvono.securesignin.databinding.ViewStatusBarBinding) bindings[8]
            );
        // Registers each include with this binding so a change inside it is reported to this
        // binding.
        setContainedBinding(this.account);
        setContainedBinding(this.backupEmail);
        // Clears the tag mapBindings used to find this view, so the view no longer carries binding
        // markers.
        this.container.setTag(null);
        setContainedBinding(this.loginLog);
        this.mboundView2 = (android.widget.ProgressBar) bindings[2];
        this.mboundView2.setTag(null);
        setContainedBinding(this.mfaEnableStatus);
        setContainedBinding(this.password);
        this.scrollView.setTag(null);
        setContainedBinding(this.statusBar);
        // Associates this binding with the root view so the binding can later be found from that
        // view.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with the full-refresh bit, so the
        // first executeBindings runs each update block.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Plain assignment drops any other pending bits, which loses nothing because 0x10000 is
        // part of each update mask in executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x10000L;
        }
        // Each include is invalidated too, so it redraws all of its own content when
        // executeBindingsOn reaches it.
        account.invalidateAll();
        mfaEnableStatus.invalidateAll();
        loginLog.invalidateAll();
        password.invalidateAll();
        backupEmail.invalidateAll();
        statusBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags are read under the lock; the includes are asked
        // afterwards, and the first one reporting pending work ends the search with true.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (account.hasPendingBindings()) {
            return true;
        }
        if (mfaEnableStatus.hasPendingBindings()) {
            return true;
        }
        if (loginLog.hasPendingBindings()) {
            return true;
        }
        if (password.hasPendingBindings()) {
            return true;
        }
        if (backupEmail.hasPendingBindings()) {
            return true;
        }
        if (statusBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (5 == variableId) {
            setBackupEmailViewModel((com.zalvono.securesignin.ui.auth.BackupEmailViewModel) variable);
        }
        else if (18 == variableId) {
            setSuspiciousSignInViewModel((com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel) variable);
        }
        else if (3 == variableId) {
            setActionBackgroundDrawable((android.graphics.drawable.Drawable) variable);
        }
        else if (21 == variableId) {
            setViewModel((com.zalvono.securesignin.ui.auth.AuthDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBackupEmailViewModel(@Nullable com.zalvono.securesignin.ui.auth.BackupEmailViewModel BackupEmailViewModel) {
        // Bit 0x1000 appears only in mask 0x11000, so the next pass only hands this view model
        // down to the backupEmail include.
        this.mBackupEmailViewModel = BackupEmailViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setSuspiciousSignInViewModel(@Nullable com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel SuspiciousSignInViewModel) {
        // Bit 0x2000 appears only in mask 0x12001, so the next pass re-reads isProcessing from the
        // new view model and resets the progress bar visibility.
        this.mSuspiciousSignInViewModel = SuspiciousSignInViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setActionBackgroundDrawable(@Nullable android.graphics.drawable.Drawable ActionBackgroundDrawable) {
        // Bit 0x4000 appears only in mask 0x14000, so the next pass only forwards the drawable to
        // the account include.
        this.mActionBackgroundDrawable = ActionBackgroundDrawable;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.auth.AuthDetailViewModel ViewModel) {
        // Bit 0x8000 is in the outer mask 0x18a2a and in each of its inner masks, so replacing the
        // view model re-reads every observable it exposes, plus its auth item.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // LiveData values reach bindings only while a lifecycle owner is set, so the owner is
        // forwarded to each include as well.
        super.setLifecycleOwner(lifecycleOwner);
        account.setLifecycleOwner(lifecycleOwner);
        mfaEnableStatus.setLifecycleOwner(lifecycleOwner);
        loginLog.setLifecycleOwner(lifecycleOwner);
        password.setLifecycleOwner(lifecycleOwner);
        backupEmail.setLifecycleOwner(lifecycleOwner);
        statusBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot used at registration: 0, 1, 3, 5, 9 and 11 are the observables
        // registered in executeBindings, and the cases that cast to include binding types cover
        // the rest; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeSuspiciousSignInViewModelIsProcessing((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsSupportChangePassword((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeBackupEmail((com.zalvono.securesignin.databinding.ItemAuthDetailBackupEmailBinding) object, fieldId);
            case 3 :
                return onChangeViewModelIsNetworkUnavailable((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangePassword((com.zalvono.securesignin.databinding.ItemAuthDetailActionBinding) object, fieldId);
            case 5 :
                return onChangeViewModelIsSupportBackupEmail((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeMfaEnableStatus((com.zalvono.securesignin.databinding.LayoutMfaStatusBinding) object, fieldId);
            case 7 :
                return onChangeStatusBar((com.zalvono.securesignin.databinding.ViewStatusBarBinding) object, fieldId);
            case 8 :
                return onChangeAccount((com.zalvono.securesignin.databinding.LayoutAccountDetailBinding) object, fieldId);
            case 9 :
                return onChangeViewModelIsSupportLoginActivity((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 10 :
                return onChangeLoginLog((com.zalvono.securesignin.databinding.ItemAuthDetailActionBinding) object, fieldId);
            case 11 :
                return onChangeViewModelIsMfaEnable((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSuspiciousSignInViewModelIsProcessing(androidx.databinding.ObservableField<java.lang.Boolean> SuspiciousSignInViewModelIsProcessing, int fieldId) {
        // Only fieldId 0 marks a change; for example a new isProcessing value sets bit 0x1, which
        // mask 0x12001 picks up, so only the progress bar visibility is recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsSupportChangePassword(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsSupportChangePassword, int fieldId) {
        // Bit 0x2 is picked up by mask 0x18002, which recomputes only the password row visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBackupEmail(com.zalvono.securesignin.databinding.ItemAuthDetailBackupEmailBinding BackupEmail, int fieldId) {
        // Bit 0x4 is tested by none of the masks in executeBindings; setting it makes mDirtyFlags
        // nonzero, so hasPendingBindings reports true until the next pass clears it.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsNetworkUnavailable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsNetworkUnavailable, int fieldId) {
        // Bit 0x8 is picked up by mask 0x18008, which recomputes only the status bar visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePassword(com.zalvono.securesignin.databinding.ItemAuthDetailActionBinding Password, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsSupportBackupEmail(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsSupportBackupEmail, int fieldId) {
        // Bit 0x20 is picked up by mask 0x18020, which recomputes only the backup email row
        // visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMfaEnableStatus(com.zalvono.securesignin.databinding.LayoutMfaStatusBinding MfaEnableStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatusBar(com.zalvono.securesignin.databinding.ViewStatusBarBinding StatusBar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccount(com.zalvono.securesignin.databinding.LayoutAccountDetailBinding Account, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsSupportLoginActivity(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsSupportLoginActivity, int fieldId) {
        // Bit 0x200 is picked up by mask 0x18200, which recomputes only the login log row
        // visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginLog(com.zalvono.securesignin.databinding.ItemAuthDetailActionBinding LoginLog, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsMfaEnable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsMfaEnable, int fieldId) {
        // Bit 0x800 is picked up by mask 0x18800, which re-reads the MFA flag passed to
        // mfaEnableStatus.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets a fresh bit and triggers another pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean ViewModelIsMfaEnableGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsMfaEnable = null;
        int ViewModelIsSupportChangePasswordViewVISIBLEView8 = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsNetworkUnavailable = null;
        int ViewModelIsNetworkUnavailableViewVISIBLEViewGONE = 0;
        // The variables are read into locals once, so a setter called mid-pass cannot mix old and
        // new values within one pass.
        com.zalvono.securesignin.ui.auth.BackupEmailViewModel BackupEmailViewModel = mBackupEmailViewModel;
        int SuspiciousSignInViewModelIsProcessingViewVISIBLEViewGONE = 0;
        com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel SuspiciousSignInViewModel = mSuspiciousSignInViewModel;
        android.graphics.drawable.Drawable ActionBackgroundDrawable = mActionBackgroundDrawable;
        int ViewModelIsSupportBackupEmailViewVISIBLEViewGONE = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsSupportLoginActivity = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsSupportBackupEmail = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsSupportChangePassword = null;
        androidx.databinding.ObservableField<java.lang.Boolean> SuspiciousSignInViewModelIsProcessing = null;
        java.lang.Boolean SuspiciousSignInViewModelIsProcessingGet = null;
        com.zalvono.securesignin.ui.auth.AuthDetailViewModel ViewModel = mViewModel;
        java.lang.Boolean ViewModelIsSupportChangePasswordGetValue = null;
        com.zalvono.securesignin.ui.auth.AuthItem ViewModelAuthItem = null;
        java.lang.Boolean ViewModelIsSupportLoginActivityGetValue = null;
        java.lang.Boolean ViewModelIsNetworkUnavailableGetValue = null;
        java.lang.Boolean ViewModelIsSupportBackupEmailGetValue = null;
        int ViewModelIsSupportLoginActivityViewVISIBLEViewGONE = 0;

        // Runs on full refresh, a new suspicious sign-in view model, or a change to its
        // isProcessing field.
        if ((dirtyFlags & 0x12001L) != 0) {


                if (SuspiciousSignInViewModel != null) {
                    // read SuspiciousSignInViewModel.isProcessing
                    SuspiciousSignInViewModelIsProcessing = SuspiciousSignInViewModel.isProcessing();
                }
                // Registration happens even when the value is null, so slot 0 follows whichever
                // observable the current view model provides, or none.
                updateRegistration(0, SuspiciousSignInViewModelIsProcessing);


                if (SuspiciousSignInViewModelIsProcessing != null) {
                    // read SuspiciousSignInViewModel.isProcessing.get()
                    SuspiciousSignInViewModelIsProcessingGet = SuspiciousSignInViewModelIsProcessing.get();
                }
            // read androidx.databinding.ViewDataBinding.safeUnbox(SuspiciousSignInViewModel.isProcessing.get())
            boolean SuspiciousSignInViewModelIsProcessingGetJavaLangObjectNull = false;
            // safeUnbox turns null into false, so a missing view model or an unset field value
            // hides the progress bar.
            SuspiciousSignInViewModelIsProcessingGetJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(SuspiciousSignInViewModelIsProcessingGet);

            if((dirtyFlags & 0x12001L) != 0) {
                if(SuspiciousSignInViewModelIsProcessingGetJavaLangObjectNull) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }
                // read androidx.databinding.ViewDataBinding.safeUnbox(SuspiciousSignInViewModel.isProcessing.get()) ? View.VISIBLE : View.GONE
                SuspiciousSignInViewModelIsProcessingViewVISIBLEViewGONE = ((SuspiciousSignInViewModelIsProcessingGetJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Outer gate for everything read from the auth detail view model; each inner block narrows
        // it. Example: a change to isNetworkUnavailable alone sets 0x8, 0x8 & 0x18a2a is nonzero,
        // and of the inner masks only 0x18008 matches, so only the status bar value is recomputed.
        if ((dirtyFlags & 0x18a2aL) != 0) {


            // The password row becomes VISIBLE only when the value is true; a null view model or a
            // null value both give GONE.
            if ((dirtyFlags & 0x18002L) != 0) {

                    if (ViewModel != null) {
                        // read viewModel.isSupportChangePassword
                        ViewModelIsSupportChangePassword = ViewModel.isSupportChangePassword();
                    }
                    updateLiveDataRegistration(1, ViewModelIsSupportChangePassword);


                    if (ViewModelIsSupportChangePassword != null) {
                        // read viewModel.isSupportChangePassword.getValue()
                        ViewModelIsSupportChangePasswordGetValue = ViewModelIsSupportChangePassword.getValue();
                    }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isSupportChangePassword.getValue())
                boolean viewModelIsSupportChangePasswordGetValueJavaLangObjectNull = false;
                viewModelIsSupportChangePasswordGetValueJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelIsSupportChangePasswordGetValue);

                if((dirtyFlags & 0x18002L) != 0) {
                    if(viewModelIsSupportChangePasswordGetValueJavaLangObjectNull) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isSupportChangePassword.getValue()) ? View.VISIBLE : View.GONE
                    ViewModelIsSupportChangePasswordViewVISIBLEView8 = ((viewModelIsSupportChangePasswordGetValueJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The auth item is read directly and not observed, so it is refreshed only when the
            // view model is replaced or on a full refresh.
            if ((dirtyFlags & 0x18000L) != 0) {

                    if (ViewModel != null) {
                        // read viewModel.getAuthItem()
                        ViewModelAuthItem = ViewModel.getAuthItem();
                    }
            }
            if ((dirtyFlags & 0x18008L) != 0) {

                    if (ViewModel != null) {
                        // read viewModel.isNetworkUnavailable
                        ViewModelIsNetworkUnavailable = ViewModel.isNetworkUnavailable();
                    }
                    // Slot 3 is used here, so later changes come back through onFieldChange as
                    // case 3.
                    updateLiveDataRegistration(3, ViewModelIsNetworkUnavailable);


                    if (ViewModelIsNetworkUnavailable != null) {
                        // read viewModel.isNetworkUnavailable.getValue()
                        ViewModelIsNetworkUnavailableGetValue = ViewModelIsNetworkUnavailable.getValue();
                    }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isNetworkUnavailable.getValue())
                boolean viewModelIsNetworkUnavailableGetValueJavaLangObjectNull = false;
                viewModelIsNetworkUnavailableGetValueJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelIsNetworkUnavailableGetValue);

                if((dirtyFlags & 0x18008L) != 0) {
                    if(viewModelIsNetworkUnavailableGetValueJavaLangObjectNull) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isNetworkUnavailable.getValue()) ? View.VISIBLE : View.GONE
                ViewModelIsNetworkUnavailableViewVISIBLEViewGONE = ((viewModelIsNetworkUnavailableGetValueJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x18020L) != 0) {

                    if (ViewModel != null) {
                        // read viewModel.isSupportBackupEmail
                        ViewModelIsSupportBackupEmail = ViewModel.isSupportBackupEmail();
                    }
                    updateLiveDataRegistration(5, ViewModelIsSupportBackupEmail);


                    if (ViewModelIsSupportBackupEmail != null) {
                        // read viewModel.isSupportBackupEmail.getValue()
                        ViewModelIsSupportBackupEmailGetValue = ViewModelIsSupportBackupEmail.getValue();
                    }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isSupportBackupEmail.getValue())
                boolean viewModelIsSupportBackupEmailGetValueJavaLangObjectNull = false;
                viewModelIsSupportBackupEmailGetValueJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelIsSupportBackupEmailGetValue);

                if((dirtyFlags & 0x18020L) != 0) {
                    if(viewModelIsSupportBackupEmailGetValueJavaLangObjectNull) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isSupportBackupEmail.getValue()) ? View.VISIBLE : View.GONE
                    ViewModelIsSupportBackupEmailViewVISIBLEViewGONE = ((viewModelIsSupportBackupEmailGetValueJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x18200L) != 0) {

                    if (ViewModel != null) {
                        // read viewModel.isSupportLoginActivity
                        ViewModelIsSupportLoginActivity = ViewModel.isSupportLoginActivity();
                    }
                    // Slot 9 is used here, so later changes come back through onFieldChange as
                    // case 9.
                    updateLiveDataRegistration(9, ViewModelIsSupportLoginActivity);


                    if (ViewModelIsSupportLoginActivity != null) {
                        // read viewModel.isSupportLoginActivity.getValue()
                        ViewModelIsSupportLoginActivityGetValue = ViewModelIsSupportLoginActivity.getValue();
                    }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isSupportLoginActivity.getValue())
                boolean viewModelIsSupportLoginActivityGetValueJavaLangObjectNull = false;
                viewModelIsSupportLoginActivityGetValueJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelIsSupportLoginActivityGetValue);

                if((dirtyFlags & 0x18200L) != 0) {
                    if(viewModelIsSupportLoginActivityGetValueJavaLangObjectNull) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isSupportLoginActivity.getValue()) ? View.VISIBLE : View.GONE
                ViewModelIsSupportLoginActivityViewVISIBLEViewGONE = ((viewModelIsSupportLoginActivityGetValueJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Unlike the other flags, this value stays boxed and is passed on as is, so null
            // reaches mfaEnableStatus rather than being turned into false.
            if ((dirtyFlags & 0x18800L) != 0) {

                    if (ViewModel != null) {
                        // read viewModel.isMfaEnable
                        ViewModelIsMfaEnable = ViewModel.isMfaEnable();
                    }
                    updateLiveDataRegistration(11, ViewModelIsMfaEnable);


                    if (ViewModelIsMfaEnable != null) {
                        // read viewModel.isMfaEnable.getValue()
                        ViewModelIsMfaEnableGetValue = ViewModelIsMfaEnable.getValue();
                    }
            }
        }
        // Each apply step uses the same mask as the block that computed its value, so a local left
        // at its default 0 or null is never written to a view.
        if ((dirtyFlags & 0x18000L) != 0) {

            this.account.setAuthItem(ViewModelAuthItem);
        }
        if ((dirtyFlags & 0x14000L) != 0) {

            this.account.setActionBackgroundDrawable(ActionBackgroundDrawable);
        }
        if ((dirtyFlags & 0x18020L) != 0) {

            this.backupEmail.getRoot().setVisibility(ViewModelIsSupportBackupEmailViewVISIBLEViewGONE);
        }
        // The backup email view model is not used by this layout itself; it is only forwarded to
        // the include.
        if ((dirtyFlags & 0x11000L) != 0) {

            this.backupEmail.setViewModel(BackupEmailViewModel);
        }
        if ((dirtyFlags & 0x18200L) != 0) {

            this.loginLog.getRoot().setVisibility(ViewModelIsSupportLoginActivityViewVISIBLEViewGONE);
        }
        // Titles come from string resources and are set only on a full refresh, because nothing
        // observable feeds them.
        if ((dirtyFlags & 0x10000L) != 0) {

            this.loginLog.setTitle(getRoot().getResources().getString(R.string.login_log_title));
            this.password.setTitle(getRoot().getResources().getString(R.string.common_change_password));
        }
        if ((dirtyFlags & 0x12001L) != 0) {

            this.mboundView2.setVisibility(SuspiciousSignInViewModelIsProcessingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x18800L) != 0) {

            this.mfaEnableStatus.setIsMfaEnable(ViewModelIsMfaEnableGetValue);
        }
        if ((dirtyFlags & 0x18002L) != 0) {

            this.password.getRoot().setVisibility(ViewModelIsSupportChangePasswordViewVISIBLEView8);
        }
        if ((dirtyFlags & 0x18008L) != 0) {

            this.statusBar.getRoot().setVisibility(ViewModelIsNetworkUnavailableViewVISIBLEViewGONE);
        }
        // The includes run last, so they render the variables this pass just handed them within
        // the same pass.
        executeBindingsOn(account);
        executeBindingsOn(mfaEnableStatus);
        executeBindingsOn(loginLog);
        executeBindingsOn(password);
        executeBindingsOn(backupEmail);
        executeBindingsOn(statusBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
