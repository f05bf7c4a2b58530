package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows the verification state of the backup email as the status text, and the warning dot while
 * the view model asks for it.
 */
public class ItemAuthDetailBackupEmailBindingImpl extends ItemAuthDetailBackupEmailBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zalvono.securesignin.R.id.title, 1);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.warning_dot, 2);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.status, 3);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.divider, 4);
    }

    public ItemAuthDetailBackupEmailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemAuthDetailBackupEmailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.view.View) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        this.itemWrapper.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (21 == variableId) {
            setViewModel((com.zalvono.securesignin.ui.auth.BackupEmailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.securesignin.ui.auth.BackupEmailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelVerifyState((androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.auth.AuthModel.EmailVerifyState>) object, fieldId);
            case 1 :
                return onChangeViewModelNeedShowWarning((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelVerifyState(androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.auth.AuthModel.EmailVerifyState> viewModelVerifyState, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNeedShowWarning(androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelNeedShowWarning, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalvono.securesignin.ui.auth.BackupEmailViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.auth.AuthModel.EmailVerifyState> viewModelVerifyState = null;
        com.zalvono.securesignin.auth.AuthModel.EmailVerifyState viewModelVerifyStateGetValue = null;
        java.lang.String statusTextViewModelVerifyStateResId = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelNeedShowWarning = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelNeedShowWarningGetValue = false;
        int viewModelNeedShowWarningViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.verifyState
                        viewModelVerifyState = viewModel.getVerifyState();
                    }
                    updateLiveDataRegistration(0, viewModelVerifyState);


                    if (viewModelVerifyState != null) {
                        // read viewModel.verifyState.getValue()
                        viewModelVerifyStateGetValue = viewModelVerifyState.getValue();
                    }


                    if (viewModelVerifyStateGetValue != null) {
                        // read @string of viewModel.verifyState.getValue().resId
                        statusTextViewModelVerifyStateResId = getRoot().getResources().getString(viewModelVerifyStateGetValue.getResId());
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.needShowWarning
                        viewModelNeedShowWarning = viewModel.getNeedShowWarning();
                    }
                    updateLiveDataRegistration(1, viewModelNeedShowWarning);


                    if (viewModelNeedShowWarning != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.needShowWarning.getValue())
                        androidxDatabindingViewDataBindingSafeUnboxViewModelNeedShowWarningGetValue = safeUnbox(viewModelNeedShowWarning.getValue());
                    }
                    // read viewModel.needShowWarning.getValue() ? View.VISIBLE : View.GONE
                    viewModelNeedShowWarningViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelNeedShowWarningGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.status, statusTextViewModelVerifyStateResId);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // api target 1

            this.warningDot.setVisibility(viewModelNeedShowWarningViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.verifyState
        flag 1 (0x2L): viewModel.needShowWarning
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
