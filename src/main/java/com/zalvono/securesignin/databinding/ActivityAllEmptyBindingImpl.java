/*
 * Concrete binding for the empty-state layout that resolves nine view slots, including the
 * included tutorial slide, and keeps that child binding in step with itself. Construction
 * registers the child as local field 0, so a change reported by the child sets dirty bit 0x1 here.
 * Invalidation, pending checks, the lifecycle owner and execution are each forwarded to the child
 * as well. Executing clears this binding's flags and then runs the child's pending bindings, since
 * this binding has no expressions of its own.
 */
package com.zalvono.securesignin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.BR;
import com.zalvono.securesignin.R;

public class ActivityAllEmptyBindingImpl extends ActivityAllEmptyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nine slots: the root at 0, the container at 1 that hosts the include, the slide binding
        // at 2, and six id-mapped views at 3 through 8.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // Declares that the view in slot 1 contains the view_tutorial_slide layout, whose binding
        // goes into slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"view_tutorial_slide"},
            new int[] {2},
            new int[] {R.layout.view_tutorial_slide});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_view, 3);
        sViewsWithIds.put(R.id.btn_add, 4);
        sViewsWithIds.put(R.id.restore_desc_text, 5);
        sViewsWithIds.put(R.id.btn_restore, 6);
        sViewsWithIds.put(R.id.app_bar_layout, 7);
        sViewsWithIds.put(R.id.toolbar, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public ActivityAllEmptyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityAllEmptyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the included slide binding, is tracked for changes.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (com.zalvono.securesignin.databinding.ViewTutorialSlideBinding) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[8]
            );
        // Registers mainView as a child, so its change notifications reach onFieldChange with
        // local field id 0.
        setContainedBinding(this.mainView);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 marks this binding's own state; bit 0x1 is reserved for changes from
            // mainView.
            mDirtyFlags = 0x2L;
        }
        // Invalidating the child too makes the next rebind refresh the slide as well.
        mainView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, even when this binding's flags are
        // zero.
        if (mainView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same owner so that it can observe lifecycle-aware data.
        mainView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only id 0, the slide binding, is observed; any other id returns false.
                return onChangeMainView((com.zalvono.securesignin.databinding.ViewTutorialSlideBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMainView(com.zalvono.securesignin.databinding.ViewTutorialSlideBinding MainView, int fieldId) {
        switch (fieldId) {
            // Only a whole-object change is handled. It sets bit 0x1 and returns true so that a
            // rebind is requested; other field ids return false.
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Because flags are cleared first, a change flagged while the child runs stays pending for
        // the next pass.
        executeBindingsOn(mainView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mainView
        flag 1 (0x2L): null
    flag mapping end*/
}
