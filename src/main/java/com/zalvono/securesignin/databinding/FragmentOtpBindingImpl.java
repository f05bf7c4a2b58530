/*
 * Binds the OTP list screen to an OtpViewModel: a FrameLayout root that holds a RecyclerView and
 * an included empty view. setViewModel raises bit 0x4, a change to the model's isActionMode
 * LiveData raises 0x2, and invalidateAll raises 0x8. For any of these, executeBindings
 * re-registers and re-reads the LiveData and passes its value to setActionMode on the list. Every
 * pass then runs the included binding.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentOtpBindingImpl extends FragmentOtpBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Three slots: the root at 0, the RecyclerView at 1, and the empty-view layout, included
        // directly under the root, at 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"layout_empty_view"},
            new int[] {2},
            new int[] {com.zalvono.securesignin.R.layout.layout_empty_view});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentOtpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentOtpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observer slots: 0 for the included binding and 1 for the isActionMode LiveData.
        super(bindingComponent, root, 2
            , (com.zalvono.securesignin.databinding.LayoutEmptyViewBinding) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        // Routes the included binding's rebind requests through this binding.
        this.setContainedBinding(this.emptyView);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Schedules the first full pass once every view field is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies inside both 0xf and 0xe, so the next pass re-reads isActionMode.
                mDirtyFlags = 0x8L;
        }
        // The included binding is invalidated as well, since this class only runs its pass.
        emptyView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Still pending while the included empty view has unfinished work.
        if (emptyView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 21 is handled; other ids return false.
        if (21 == variableId) {
            setViewModel((com.zalvono.securesignin.ui.otp.OtpViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.otp.OtpViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 & 0xe is non-zero, so a new model triggers a re-read and re-registration.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // LiveData is only observed while an owner is set, and the included binding gets the same
        // owner.
        emptyView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeEmptyView((com.zalvono.securesignin.databinding.LayoutEmptyViewBinding) object, fieldId);
            case 1 :
                return onChangeViewModelIsActionMode((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEmptyView(com.zalvono.securesignin.databinding.LayoutEmptyViewBinding EmptyView, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    // Bit 0x1 is outside mask 0xe, so a change reported for the empty view alone
                    // does not re-read isActionMode.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsActionMode(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsActionMode, int fieldId) {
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
            // Copying and clearing under the lock lets flags raised mid-pass schedule another
            // pass.
            mDirtyFlags = 0;
        }
        boolean viewModelIsActionModeGetValueBoolean0 = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsActionMode = null;
        java.lang.Boolean viewModelIsActionModeGetValue = null;
        com.zalvono.securesignin.ui.otp.OtpViewModel viewModel = mViewModel;

        // 0xf covers all four bits. With only 0x1 set, the inner block is skipped.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xeL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.isActionMode
                        viewModelIsActionMode = viewModel.isActionMode();
                    }
                    // Re-registering slot 1 on each pass follows the current model. A null model
                    // leaves null here and drops the old observer.
                    updateLiveDataRegistration(1, viewModelIsActionMode);


                    if (viewModelIsActionMode != null) {
                        // read viewModel.isActionMode.getValue()
                        viewModelIsActionModeGetValue = viewModelIsActionMode.getValue();
                    }

                    // A null LiveData or a null value becomes false.
                    viewModelIsActionModeGetValueBoolean0 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsActionModeGetValue);
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            com.zalvono.securesignin.ui.CommonBindingUtil.setActionMode(this.recyclerView, viewModelIsActionModeGetValueBoolean0);
        }
        // Runs on every pass, whatever flags were set.
        executeBindingsOn(emptyView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): emptyView
        flag 1 (0x2L): viewModel.isActionMode
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
