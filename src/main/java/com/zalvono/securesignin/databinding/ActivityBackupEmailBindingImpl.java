/*
 * Keeps the backup-email screen in step with a view model. Nine LiveData slots and the included
 * email-row binding each own one bit in a dirty mask, the view model reference owns another, and a
 * full rebind owns a third. Setting the view model or a LiveData change sets a bit and asks for a
 * rebind. The next executeBindings takes and clears the mask under the object lock, re-reads only
 * the sources whose bits match, re-registers their observers, and writes derived values to the
 * send button, status text, refresh spinner, send group and included row. A click on the send
 * button comes back through _internalCallbackOnClick, which asks the view model to send the
 * verification email.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.securesignin.R;

/**
 * Implementing the listener interface lets the button's click handler call back into
 * _internalCallbackOnClick with the source id it was created with.
 */
public class ActivityBackupEmailBindingImpl extends ActivityBackupEmailBinding implements com.zalvono.securesignin.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are ten binding slots in total; slot 1, the inner ConstraintLayout, hosts the
        // include of item_backup_email, whose binding lands in slot 5.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1, 
            new String[] {"item_backup_email"},
            new int[] {5},
            new int[] {com.zalvono.securesignin.R.layout.item_backup_email});
        // Views looked up by id rather than by tag fill slots 6 to 9; slots 0 to 4 are found by
        // view tags, which the constructor clears once mapping is done.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zalvono.securesignin.R.id.desc, 6);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.tips, 7);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.divider, 8);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.send_desc, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * The single click listener for the send button is created once with source id 1, and it is
     * attached only during a full rebind (bit 0x800).
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * mapBindings walks the root once and fills a ten-slot array from the include and id tables
     * above; the private constructor then casts each slot to its view or binding type.
     */
    public ActivityBackupEmailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityBackupEmailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 10
            , (com.zalvono.securesignin.databinding.ItemBackupEmailBinding) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[8]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (android.widget.TextView) bindings[9]
            , (androidx.constraintlayout.widget.Group) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            );
        // Links the included row's binding to this one, so a rebind it requests goes through this
        // binding, which runs it at the end of executeBindings.
        setContainedBinding(this.backupEmail);
        // These tags were needed only to locate the views during mapping, so they are cleared
        // here.
        this.btnSend.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.refreshLayout.setTag(null);
        this.sendPart.setTag(null);
        this.statusText.setTag(null);
        // Storing this binding on the root tag lets a later lookup on the same view find it.
        setRootTag(root);
        // listeners
        mCallback1 = new com.zalvono.securesignin.generated.callback.OnClickListener(this, 1);
        // Starting from a full rebind means the first executeBindings sets every view, including
        // the click listener and refresh colour that later passes skip.
        invalidateAll();
    }

    /**
     * Bits 0x1 to 0x200 belong to field slots 0 to 9, 0x400 to the view model and 0x800 to a full
     * rebind. Higher bits are set only on the local copy inside executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The mask is replaced rather than ORed, because 0x800 alone is enough: every mask
                // tested in executeBindings contains it. For example, 0x800 & 0xc04 is nonzero, so
                // the countdown source is re-read.
                mDirtyFlags = 0x800L;
        }
        // The included row keeps its own dirty state, so it has to be invalidated separately.
        backupEmail.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Work is pending if either a bit is set here or the included row binding has pending work
        // of its own.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (backupEmail.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 21 is handled. Any other id leaves the binding unchanged and returns false, so a
        // caller can tell that the variable does not belong to this layout.
        boolean variableSet = true;
        // 21 is the binding id of viewModel
        if (21 == variableId) {
            setViewModel((com.zalvono.securesignin.ui.auth.BackupEmailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.auth.BackupEmailViewModel ViewModel) {
        // The reference is written before bit 0x400 is set, so the rebind that follows reads the
        // new view model. Every LiveData block in executeBindings tests 0x400 and therefore
        // re-registers against it.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        // Notifies property-change callbacks registered on this binding for property id 21.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Forwarding the owner lets the included row observe its own LiveData under the same
        // lifecycle as this screen.
        super.setLifecycleOwner(lifecycleOwner);
        backupEmail.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration, and slot n maps to dirty
        // bit 1 << n; for example, slot 5 (email) maps to 0x20 and slot 9 to 0x200. Returning true
        // makes the base class request a rebind, while unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelToastMsg((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelCountDownSec((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelVerifyState((androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.auth.AuthModel.EmailVerifyState>) object, fieldId);
            case 4 :
                return onChangeViewModelVerifyState1((androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.auth.AuthModel.EmailVerifyState>) object, fieldId);
            case 5 :
                return onChangeViewModelEmail((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelIsLoading1((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelIsCountDowning((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeBackupEmail((com.zalvono.securesignin.databinding.ItemBackupEmailBinding) object, fieldId);
            case 9 :
                return onChangeViewModelIsEmailDisabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelToastMsg(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelToastMsg, int fieldId) {
        // This handler and every one below it mark their bit only for a whole-value change,
        // reported as BR._all. Any other field id returns false and triggers no rebind.
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsLoading, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelCountDownSec(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelCountDownSec, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelVerifyState(androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.auth.AuthModel.EmailVerifyState> ViewModelVerifyState, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelVerifyState1(androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.auth.AuthModel.EmailVerifyState> ViewModelVerifyState, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmail(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelEmail, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading1(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsLoading, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsCountDowning(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsCountDowning, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeBackupEmail(com.zalvono.securesignin.databinding.ItemBackupEmailBinding BackupEmail, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsEmailDisabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsEmailDisabled, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and zeroed under the lock, so a bit set by a change that arrives
        // while views are being written is kept for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelToastMsgGetValue = null;
        boolean viewModelIsLoadingInverse = false;
        java.lang.Integer viewModelCountDownSecGetValue = null;
        boolean viewModelVerifyStateUNVERIFIED = false;
        java.lang.String viewModelEmailGetValue = null;
        boolean viewModelIsLoading1Unboxed = false;
        boolean viewModelCountDownSecGetValueInt0 = false;
        boolean viewModelToastMsgGetValueJavaLangStringEmpty = false;
        int viewModelToastMsgGetValueJavaLangStringEmptyViewGONEViewVISIBLE = 0;
        // When viewModel is null, every LiveData read below stays null and the defaults apply:
        // status text and send group hidden, plain button label, alpha 1, button enabled, row
        // clickable and spinner off.
        com.zalvono.securesignin.ui.auth.BackupEmailViewModel viewModel = mViewModel;
        int viewModelVerifyStateUNVERIFIEDViewVISIBLEViewGONE = 0;
        boolean viewModelIsCountDowningGetValueUnboxed = false;
        boolean viewModelIsCountDowningInverse = false;
        float viewModelIsCountDowningFloat04Float1 = 0f;
        boolean viewModelIsEmailDisabledInverse = false;
        java.lang.String btnSendCountDownText = null;
        java.lang.String btnSendText = null;

        // 0xeef covers the full-rebind and view-model bits plus slots 0 to 3, 5 to 7 and 9. Each
        // inner block then checks its own slot bit together with 0xc00.
        if ((dirtyFlags & 0xeefL) != 0) {


            if ((dirtyFlags & 0xc01L) != 0) {

                    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelToastMsg = null;
                    if (viewModel != null) {
                        // read viewModel.toastMsg
                        viewModelToastMsg = viewModel.getToastMsg();
                    }
                    // Re-registering on each pass moves the observer to whichever LiveData the
                    // current view model returns, or drops it when that is null.
                    updateLiveDataRegistration(0, viewModelToastMsg);

                    // read viewModel.toastMsg.getValue()
                    viewModelToastMsgGetValue = (viewModelToastMsg != null) ? viewModelToastMsg.getValue() : null;

                    // read TextUtils.isEmpty(viewModel.toastMsg.getValue())
                    viewModelToastMsgGetValueJavaLangStringEmpty = android.text.TextUtils.isEmpty(viewModelToastMsgGetValue);
                if((dirtyFlags & 0xc01L) != 0) {
                    if(viewModelToastMsgGetValueJavaLangStringEmpty) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read TextUtils.isEmpty(viewModel.toastMsg.getValue()) ? View.GONE : View.VISIBLE
                    viewModelToastMsgGetValueJavaLangStringEmptyViewGONEViewVISIBLE = ((viewModelToastMsgGetValueJavaLangStringEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0xc02L) != 0) {

                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsLoading = null;
                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelIsLoading = viewModel.isLoading();
                    }
                    updateLiveDataRegistration(1, viewModelIsLoading);


                    // read !viewModel.isLoading.getValue()
                    viewModelIsLoadingInverse = !androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsLoading != null) ? viewModelIsLoading.getValue() : null);
            }
            if ((dirtyFlags & 0xc04L) != 0) {

                    androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelCountDownSec = null;
                    if (viewModel != null) {
                        // read viewModel.countDownSec
                        viewModelCountDownSec = viewModel.getCountDownSec();
                    }
                    updateLiveDataRegistration(2, viewModelCountDownSec);

                    // read viewModel.countDownSec.getValue()
                    viewModelCountDownSecGetValue = (viewModelCountDownSec != null) ? viewModelCountDownSec.getValue() : null;


                    // read (viewModel.countDownSec.getValue()) == (0)
                    viewModelCountDownSecGetValueInt0 = (androidx.databinding.ViewDataBinding.safeUnbox(viewModelCountDownSecGetValue)) == (0);
                // 0x80000 marks a zero count and 0x40000 a running one; only the latter builds the
                // label with seconds further down.
                if((dirtyFlags & 0xc04L) != 0) {
                    if(viewModelCountDownSecGetValueInt0) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
            }
            if ((dirtyFlags & 0xc08L) != 0) {

                    androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.auth.AuthModel.EmailVerifyState> viewModelVerifyState = null;
                    if (viewModel != null) {
                        // read viewModel.verifyState
                        viewModelVerifyState = viewModel.getVerifyState();
                    }
                    updateLiveDataRegistration(3, viewModelVerifyState);

                    // read viewModel.verifyState.getValue()
                    com.zalvono.securesignin.auth.AuthModel.EmailVerifyState viewModelVerifyStateJavaObjectGetValue = (viewModelVerifyState != null) ? viewModelVerifyState.getValue() : null;


                    // read viewModel.verifyState.getValue() == EmailVerifyState.UNVERIFIED
                    viewModelVerifyStateUNVERIFIED = (viewModelVerifyStateJavaObjectGetValue) == (com.zalvono.securesignin.auth.AuthModel.EmailVerifyState.UNVERIFIED);
                if((dirtyFlags & 0xc08L) != 0) {
                    if(viewModelVerifyStateUNVERIFIED) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                    // read viewModel.verifyState.getValue() == EmailVerifyState.UNVERIFIED ? View.VISIBLE : View.GONE
                    viewModelVerifyStateUNVERIFIEDViewVISIBLEViewGONE = ((viewModelVerifyStateUNVERIFIED) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0xc20L) != 0) {

                    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmail = null;
                    if (viewModel != null) {
                        // read viewModel.email
                        viewModelEmail = viewModel.getEmail();
                    }
                    updateLiveDataRegistration(5, viewModelEmail);

                    // read viewModel.email.getValue()
                    viewModelEmailGetValue = (viewModelEmail != null) ? viewModelEmail.getValue() : null;
            }
            if ((dirtyFlags & 0xc40L) != 0) {

                    // isLoading is read a second time here, under slot 6, to drive the refresh
                    // spinner. Slot 1 drives clickability, so each use has its own dirty bit.
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsLoading1 = null;
                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelIsLoading1 = viewModel.isLoading();
                    }
                    updateLiveDataRegistration(6, viewModelIsLoading1);

                    // read safeUnbox(viewModel.isLoading.getValue())
                    viewModelIsLoading1Unboxed = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsLoading1 != null) ? viewModelIsLoading1.getValue() : null);
            }
            if ((dirtyFlags & 0xc80L) != 0) {

                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsCountDowning = null;
                    if (viewModel != null) {
                        // read viewModel.isCountDowning
                        viewModelIsCountDowning = viewModel.isCountDowning();
                    }
                    updateLiveDataRegistration(7, viewModelIsCountDowning);

                    // read safeUnbox(viewModel.isCountDowning.getValue())
                    viewModelIsCountDowningGetValueUnboxed = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsCountDowning != null) ? viewModelIsCountDowning.getValue() : null);
                if((dirtyFlags & 0xc80L) != 0) {
                    if(viewModelIsCountDowningGetValueUnboxed) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }

                    // read safeUnbox(viewModel.isCountDowning.getValue()) ? 0.4f : 1f
                    viewModelIsCountDowningFloat04Float1 = ((viewModelIsCountDowningGetValueUnboxed) ? (0.4f) : (1f));

                    // read !safeUnbox(viewModel.isCountDowning.getValue())
                    viewModelIsCountDowningInverse = !viewModelIsCountDowningGetValueUnboxed;
            }
            if ((dirtyFlags & 0xe00L) != 0) {

                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsEmailDisabled = null;
                    if (viewModel != null) {
                        // read viewModel.isEmailDisabled
                        viewModelIsEmailDisabled = viewModel.isEmailDisabled();
                    }
                    updateLiveDataRegistration(9, viewModelIsEmailDisabled);

                    // read !safeUnbox(viewModel.isEmailDisabled.getValue())
                    viewModelIsEmailDisabledInverse = !androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsEmailDisabled != null) ? viewModelIsEmailDisabled.getValue() : null);
            }
        }

        // For example, a countDownSec of 30 gives the send label followed by " (30)". This text is
        // built only when the count read in this pass was nonzero.
        if ((dirtyFlags & 0x40000L) != 0) {

                // read btnSend.getResources().getString(R.string.backup_email_send_verification) + " (" + viewModel.countDownSec.getValue() + ")"
                btnSendCountDownText = btnSend.getResources().getString(R.string.backup_email_send_verification) + " (" + viewModelCountDownSecGetValue + ")";
        }
        if ((dirtyFlags & 0xc04L) != 0) {

                // read (viewModel.countDownSec.getValue()) == (0) ? plain label : label with remaining seconds
                btnSendText = ((viewModelCountDownSecGetValueInt0) ? (btnSend.getResources().getString(R.string.backup_email_send_verification)) : (btnSendCountDownText));
        }
        if ((dirtyFlags & 0xc02L) != 0) {

            this.backupEmail.getRoot().setClickable(viewModelIsLoadingInverse);
        }
        if ((dirtyFlags & 0xc20L) != 0) {

            this.backupEmail.setEmail(viewModelEmailGetValue);
        }
        if ((dirtyFlags & 0xe00L) != 0) {

            this.backupEmail.setEnabled(viewModelIsEmailDisabledInverse);
        }
        if ((dirtyFlags & 0xc80L) != 0) {

            // Alpha is applied only from API 11, where View.setAlpha exists, but the enabled state
            // is set on every level.
            if (getBuildSdkInt() >= 11) {
                this.btnSend.setAlpha(viewModelIsCountDowningFloat04Float1);
            }
            this.btnSend.setEnabled(viewModelIsCountDowningInverse);
        }
        // This step runs only on a full rebind, since neither the listener nor the colour depends
        // on the view model.
        if ((dirtyFlags & 0x800L) != 0) {

            this.btnSend.setOnClickListener(mCallback1);
            // The primaryColor resource value is handed to the refresh layout through
            // CommonBindingUtil.bindRefreshColor.
            com.zalvono.securesignin.ui.CommonBindingUtil.bindRefreshColor(this.refreshLayout, getColorFromResource(this.refreshLayout, R.color.primaryColor));
        }
        if ((dirtyFlags & 0xc04L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnSend, btnSendText);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

            // The spinner follows the slot-6 read of isLoading, so it shows exactly while that
            // value is true.
            this.refreshLayout.setRefreshing(viewModelIsLoading1Unboxed);
        }
        if ((dirtyFlags & 0xc08L) != 0) {

            this.sendPart.setVisibility(viewModelVerifyStateUNVERIFIEDViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, viewModelToastMsgGetValue);
            // Text and visibility come from the same message, so an empty or null message hides
            // the status line.
            this.statusText.setVisibility(viewModelToastMsgGetValueJavaLangStringEmptyViewGONEViewVISIBLE);
        }
        // Running the included row's pending bindings last makes the setEmail and setEnabled
        // values pushed above take effect in this same pass.
        executeBindingsOn(backupEmail);
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        com.zalvono.securesignin.ui.auth.BackupEmailViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The click is ignored while no view model is set. sourceId is not consulted, since only
        // one callback exists.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.sendVerificationEmail();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
