package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows the item's device, source IP and relative time, and the warning icon for an abnormal
 * sign-in.
 */
public class ItemLoginLogBindingImpl extends ItemLoginLogBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zalvono.securesignin.R.id.divider, 5);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemLoginLogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemLoginLogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.warningIcon.setTag(null);
        this.device.setTag(null);
        this.ip.setTag(null);
        this.time.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
            setViewModel((com.zalvono.securesignin.ui.loginlog.LoginLogItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.securesignin.ui.loginlog.LoginLogItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDevice = null;
        java.lang.String viewModelSrcIp = null;
        java.lang.String viewModelGetRelativeTimeString = null;
        boolean viewModelIsAbnormal = false;
        int viewModelIsAbnormalViewVISIBLEViewINVISIBLE = 0;
        com.zalvono.securesignin.ui.loginlog.LoginLogItem viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.device
                    viewModelDevice = viewModel.getDevice();
                    // read viewModel.srcIp
                    viewModelSrcIp = viewModel.getSrcIp();
                    // read viewModel.getRelativeTimeString
                    viewModelGetRelativeTimeString = viewModel.getGetRelativeTimeString();
                    // read viewModel.isAbnormal
                    viewModelIsAbnormal = viewModel.isAbnormal();
                }
                // read viewModel.isAbnormal ? View.VISIBLE : View.INVISIBLE
                viewModelIsAbnormalViewVISIBLEViewINVISIBLE = ((viewModelIsAbnormal) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.device, viewModelDevice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ip, viewModelSrcIp);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.time, viewModelGetRelativeTimeString);
            this.warningIcon.setVisibility(viewModelIsAbnormalViewVISIBLEViewINVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
