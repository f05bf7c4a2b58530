/*
 * Binds a screen whose own views carry no expressions and which embeds one included code-capture
 * layout. Its work is to wire up that inner binding and pass lifecycle, invalidation and rebind
 * calls down to it. The constructor maps six view slots, registers the included binding as a child
 * and schedules the first bind. Later changes reported by the child mark this binding dirty, and
 * executeBindings then runs the child's pending work.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.securesignin.BR;

public class ActivityCodeCaptureFirstTimeBindingImpl extends ActivityCodeCaptureFirstTimeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 is the root, 1 the FrameLayout hosting the include, 2 the included binding,
        // and 3 to 5 plain views found by id.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, 
            new String[] {"view_code_capture"},
            new int[] {2},
            new int[] {com.zalvono.securesignin.R.layout.view_code_capture});
        // These views have ids but no expressions, so they are located by id rather than by tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zalvono.securesignin.R.id.app_bar_layout, 3);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.toolbar, 4);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.title, 5);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView1;

    public ActivityCodeCaptureFirstTimeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityCodeCaptureFirstTimeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 1 is the single observed local field, id 0, which is the included binding
        // routed through onFieldChange.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (com.zalvono.securesignin.databinding.ViewCodeCaptureBinding) bindings[2]
            );
        this.layout.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Makes this binding the parent of the included one so the child's changes reach
        // onChangeViewCodeCaptureLayout.
        setContainedBinding(this.viewCodeCaptureLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces the flags rather than OR-ing into them, and 0x2 is the catch-all
                // bit. The child is invalidated as well so that both layouts rebind.
                mDirtyFlags = 0x2L;
        }
        viewCodeCaptureLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The screen counts as pending while the included layout still has unapplied bindings.
        if (viewCodeCaptureLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is passed on so the included layout's observers follow the same lifecycle.
        viewCodeCaptureLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewCodeCaptureLayout((com.zalvono.securesignin.databinding.ViewCodeCaptureBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewCodeCaptureLayout(ViewCodeCaptureBinding ViewCodeCaptureLayout, int fieldId) {
        // Only a whole-object change from the child sets bit 0x1; any narrower field id is ignored
        // and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // This layout has no expressions of its own, so a pass just clears the flags and runs the
        // child's bindings.
        executeBindingsOn(viewCodeCaptureLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewCodeCaptureLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
