/*
 * Binds the auth screen layout to an AuthViewModel using a set of dirty flags. Setters and
 * observer callbacks raise the flags, and executeBindings consumes them. Setting the view model
 * raises 0x10, and a change in its isActionMode or isRefreshing LiveData raises 0x4 or 0x8.
 * invalidateAll raises 0x20, which every mask in executeBindings contains, so it forces a full
 * pass. Each pass re-registers observers on both LiveData fields, pushes their values to the
 * RecyclerView and SwipeRefreshLayout, and then runs the two included layout bindings. The flag
 * field is only touched while synchronized on this; the reads and view updates run outside that
 * lock.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public class FragmentAuthBindingImpl extends FragmentAuthBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five view slots. The include call puts the empty-view and status-bar layouts, both
        // nested in the view at slot 1, at slots 3 and 4 of the array that mapBindings returns.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, 
            new String[] {"layout_empty_view", "view_status_bar"},
            new int[] {3, 4},
            new int[] {com.zalvono.securesignin.R.layout.layout_empty_view,
                com.zalvono.securesignin.R.layout.view_status_bar});
        // No view is located by id alone, so every slot comes from layout tags and includes.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FragmentAuthBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns the five views or included
        // bindings, indexed as set up in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentAuthBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observer slots, matching ids 0 to 3 in onFieldChange. The casts must
        // follow the slot order from the static block, or construction fails with a
        // ClassCastException.
        super(bindingComponent, root, 4
            , (com.zalvono.securesignin.databinding.LayoutEmptyViewBinding) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (com.zalvono.securesignin.databinding.ViewStatusBarBinding) bindings[4]
            );
        // Links the included binding to this one so that its rebind requests go through this
        // binding.
        this.setContainedBinding(this.emptyView);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        // Clears the tag that mapBindings used to find this view.
        this.mboundView1.setTag(null);
        this.recyclerView.setTag(null);
        this.refreshLayout.setTag(null);
        this.setContainedBinding(this.statusBar);
        setRootTag(root);
        // Runs last so every view field is assigned before the first rebind is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20 alone matches every mask tested in
                // executeBindings.
                mDirtyFlags = 0x20L;
        }
        // Included bindings are invalidated as well, so their next pass also redoes all of their
        // bindings.
        emptyView.invalidateAll();
        statusBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending if any local flag is set or either included binding still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (emptyView.hasPendingBindings()) {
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
        // Only variable id 21 is accepted. Any other id changes nothing and returns false.
        if (21 == variableId) {
            setViewModel((com.zalvono.securesignin.ui.auth.AuthViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.auth.AuthViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 lies inside masks 0x34 and 0x38 but not 0x20, so a new view model re-reads both
            // LiveData values but leaves the refresh color alone.
            mDirtyFlags |= 0x10L;
        }
        // Tells property listeners on this binding that bindable 21 changed, before the rebind is
        // scheduled.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // LiveData is only observed while an owner is set, so the same owner is handed to both
        // included bindings.
        super.setLifecycleOwner(lifecycleOwner);
        emptyView.setLifecycleOwner(lifecycleOwner);
        statusBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration. Returning true means a
        // flag was raised and a rebind is wanted.
        switch (localFieldId) {
            case 0 :
                return onChangeStatusBar((com.zalvono.securesignin.databinding.ViewStatusBarBinding) object, fieldId);
            case 1 :
                return onChangeEmptyView((com.zalvono.securesignin.databinding.LayoutEmptyViewBinding) object, fieldId);
            case 2 :
                return onChangeViewModelIsActionMode((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelIsRefreshing((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStatusBar(com.zalvono.securesignin.databinding.ViewStatusBarBinding StatusBar, int fieldId) {
        // Only a change reported as BR._all raises the flag; any other field id is ignored and
        // returns false.
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEmptyView(com.zalvono.securesignin.databinding.LayoutEmptyViewBinding EmptyView, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsActionMode(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsActionMode, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    // Bit 0x4 is picked up through mask 0x34, which drives setActionMode.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsRefreshing(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsRefreshing, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    // Bit 0x8 is picked up through mask 0x38, which drives setRefreshing.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change arriving mid-pass raises fresh
            // flags for another pass instead of being wiped by this one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelIsActionModeGetValue = null;
        boolean viewModelIsActionModeGetValueBoolean0 = false;
        com.zalvono.securesignin.ui.auth.AuthViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsRefreshing = null;
        java.lang.Boolean viewModelIsRefreshingGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsActionMode = null;
        boolean viewModelIsRefreshingGetValueBoolean1 = false;

        // 0x3c covers bits 2 to 5, so a pass with only 0x1 or 0x2 set skips all view model reads.
        if ((dirtyFlags & 0x3cL) != 0) {


            if ((dirtyFlags & 0x34L) != 0) {
                    // With a null view model the LiveData stays null, the registration below drops
                    // the old observer, and safeUnbox later turns the null value into false.
                    if (viewModel != null) {
                        // read viewModel.isActionMode
                        viewModelIsActionMode = viewModel.isActionMode();
                    }
                    // Re-registering slot 2 on each pass makes the observer follow the current
                    // model's LiveData after a swap.
                    updateLiveDataRegistration(2, viewModelIsActionMode);


                    if (viewModelIsActionMode != null) {
                        // read viewModel.isActionMode.getValue()
                        viewModelIsActionModeGetValue = viewModelIsActionMode.getValue();
                    }

                    // For example, a LiveData change alone gives 0x4 & 0x34 = 0x4, so only this
                    // block and setActionMode run; 0x4 & 0x38 is 0, so refreshing is untouched.
                    viewModelIsActionModeGetValueBoolean0 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsActionModeGetValue);
            }
            if ((dirtyFlags & 0x38L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isRefreshing
                        viewModelIsRefreshing = viewModel.isRefreshing();
                    }
                    updateLiveDataRegistration(3, viewModelIsRefreshing);


                    if (viewModelIsRefreshing != null) {
                        // read viewModel.isRefreshing.getValue()
                        viewModelIsRefreshingGetValue = viewModelIsRefreshing.getValue();
                    }

                    viewModelIsRefreshingGetValueBoolean1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsRefreshingGetValue);
            }
        }
        if ((dirtyFlags & 0x34L) != 0) {

            com.zalvono.securesignin.ui.CommonBindingUtil.setActionMode(this.recyclerView, viewModelIsActionModeGetValueBoolean0);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // Runs only when 0x20 is set, so the color is applied once per invalidateAll, not on
            // every view model change.
            com.zalvono.securesignin.ui.CommonBindingUtil.bindRefreshColor(this.refreshLayout, getColorFromResource(refreshLayout, R.color.primaryColor));
        }
        if ((dirtyFlags & 0x38L) != 0) {

            // For example, setViewModel alone gives 0x10 & 0x38 = 0x10, so refreshing is
            // re-applied, while 0x10 & 0x20 = 0 skips the color line above.
            this.refreshLayout.setRefreshing(viewModelIsRefreshingGetValueBoolean1);
        }
        // The included layouts are rebound after this binding's own views, on every pass
        // regardless of which flags were set.
        executeBindingsOn(emptyView);
        executeBindingsOn(statusBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): statusBar
        flag 1 (0x2L): emptyView
        flag 2 (0x4L): viewModel.isActionMode
        flag 3 (0x8L): viewModel.isRefreshing
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
