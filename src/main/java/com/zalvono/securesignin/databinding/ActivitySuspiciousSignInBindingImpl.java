/*
 * Concrete binding for the suspicious sign-in screen. At construction it maps the inflated view
 * tree into a 15-slot array, stores the views, registers the included notification-info binding
 * and schedules a first full bind. Changes arrive through setViewModel or through the view model's
 * observable processing flag, and each one sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then consumes those bits, shows or hides the progress bar from the processing
 * flag, and finally runs the pending work of the included layout.
 */
package com.zalvono.securesignin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public class ActivitySuspiciousSignInBindingImpl extends ActivitySuspiciousSignInBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 1, the inner ConstraintLayout, hosts one include whose binding lands in slot 3;
        // slots 4 to 14 are views found by id below, and slots 0 to 2 are views found through
        // their binding tags.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(1, 
            new String[] {"layout_notification_suspicious_info"},
            new int[] {3},
            new int[] {R.layout.layout_notification_suspicious_info});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.notification_title, 4);
        sViewsWithIds.put(R.id.scroll_view, 5);
        sViewsWithIds.put(R.id.notification_desc, 6);
        sViewsWithIds.put(R.id.notification_unknown_title, 7);
        sViewsWithIds.put(R.id.notification_unknown_desc, 8);
        sViewsWithIds.put(R.id.btn_change_password, 9);
        sViewsWithIds.put(R.id.btn_validate_login, 10);
        sViewsWithIds.put(R.id.buttons, 11);
        sViewsWithIds.put(R.id.notification_tips, 12);
        sViewsWithIds.put(R.id.app_bar_layout, 13);
        sViewsWithIds.put(R.id.toolbar, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    @NonNull
    private final android.widget.ProgressBar mboundView2;

    public ActivitySuspiciousSignInBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view once and fills an array of 15 entries using both static
        // tables; the private constructor then hands each entry to its field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivitySuspiciousSignInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields: 0 for the view model's processing flag and 1
        // for the included binding, the same ids the switch in onFieldChange handles.
        super(bindingComponent, root, 2
            , (com.google.android.material.appbar.AppBarLayout) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (com.zalvono.securesignin.databinding.LayoutNotificationSuspiciousInfoBinding) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (androidx.core.widget.NestedScrollView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[14]
            );
        // Once each of these views is held, its binding tag is cleared.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ProgressBar) bindings[2];
        this.mboundView2.setTag(null);
        // Registers the included layout as a child binding, so its changes come back through
        // onFieldChange as local field 1.
        setContainedBinding(this.notificationInfo);
        setRootTag(root);
        // Schedules the first bind, so the progress bar visibility is set even before any view
        // model is given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit and replaces any bits already set; because mask 0xd
                // contains it, the next pass recomputes the progress bar.
                mDirtyFlags = 0x8L;
        }
        // The child is invalidated too, so its own views are fully rebound on the next pass as
        // well.
        notificationInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks this binding's bits first, then the child, so true is reported while either
            // one still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (notificationInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 21 is the only variable id this binding accepts; any other id leaves state unchanged and
        // makes the method return false.
        if (21 == variableId) {
            setViewModel((com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel ViewModel) {
        // Bit 0x4 makes the next executeBindings read isProcessing from the new model and move the
        // local field 0 registration onto it.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Observers of property 21 on this binding are told about the new model before the rebind
        // is scheduled.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child binding receives the same owner, so its observation follows the same lifecycle
        // as this screen.
        notificationInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration or to the contained binding;
        // returning false tells the base class that nothing was marked for rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsProcessing((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeNotificationInfo((com.zalvono.securesignin.databinding.LayoutNotificationSuspiciousInfoBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsProcessing(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsProcessing, int fieldId) {
        // fieldId 0 is the whole-object change code that ObservableField.set sends; any other
        // property id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNotificationInfo(com.zalvono.securesignin.databinding.LayoutNotificationSuspiciousInfoBinding NotificationInfo, int fieldId) {
        // Only bit 0x2 is set, and it lies outside mask 0xd, so a change in the included layout
        // leaves the progress bar alone and only triggers the child rebind at the end.
        if (fieldId == 0) {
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
            // The bits are copied and cleared under the same lock the setters use, so a change
            // that arrives while bindings run is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelIsProcessing = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelIsProcessingViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsProcessing1 = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsProcessing = false;

        // 0xd covers bits 0x1, 0x4 and 0x8: a change of the processing flag, a new view model, or
        // a full invalidate.
        if ((dirtyFlags & 0xdL) != 0) {



                if (viewModel != null) {
                    // read viewModel.isProcessing()
                    viewModelIsProcessing1 = viewModel.isProcessing();
                }
                // Moves the observer on local field 0 to the current observable; when the model is
                // null, null is passed, so the previous observable no longer triggers rebinds.
                updateRegistration(0, viewModelIsProcessing1);


                // A null model, a null observable or a null value all become false through
                // safeUnbox, which hides the progress bar.
                if (viewModelIsProcessing1 != null) {
                    // read viewModel.isProcessing().get()
                    viewModelIsProcessing = viewModelIsProcessing1.get();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isProcessing().get())
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsProcessing = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsProcessing);
            if((dirtyFlags & 0xdL) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsProcessing) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isProcessing().get()) ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsProcessingViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsProcessing) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: setting isProcessing to true marks bit 0x1, and this pass makes the bar
        // VISIBLE; setting it to false or null makes the bar GONE.
        if ((dirtyFlags & 0xdL) != 0) {

            this.mboundView2.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelIsProcessingViewVISIBLEViewGONE);
        }
        // Runs the included binding's pending work on every pass, even when no bit of this binding
        // was set.
        executeBindingsOn(notificationInfo);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isProcessing
        flag 1 (0x2L): notificationInfo
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): viewModel.isProcessing ? View.VISIBLE : View.GONE
        flag 5 (0x20L): viewModel.isProcessing ? View.VISIBLE : View.GONE
    flag mapping end*/
}
