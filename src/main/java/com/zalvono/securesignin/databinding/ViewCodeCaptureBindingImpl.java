/*
 * Builds the concrete binding for view_code_capture: mapBindings walks the root views and puts
 * each one it finds into an 18-slot array, and the constructor then hands the slots, cast, to the
 * parent's fields. The layout binds no variables or observables. So setVariable stores nothing,
 * onFieldChange never asks for a rebind, and executeBindings only resets the dirty flags.
 * mDirtyFlags, guarded by the object's lock, records whether a rebind is pending.
 */
package com.zalvono.securesignin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public class ViewCodeCaptureBindingImpl extends ViewCodeCaptureBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps a view id to its slot in the bindings array. For example, R.id.button goes to slot 14,
     * which the constructor passes third and so becomes the field button.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.view_finder_anchor, 4);
        sViewsWithIds.put(R.id.guideline_top, 5);
        sViewsWithIds.put(R.id.guideline_right, 6);
        sViewsWithIds.put(R.id.guideline_bottom, 7);
        sViewsWithIds.put(R.id.guideline_left, 8);
        sViewsWithIds.put(R.id.left_top_corner, 9);
        sViewsWithIds.put(R.id.right_top_corner, 10);
        sViewsWithIds.put(R.id.right_bottom_corner, 11);
        sViewsWithIds.put(R.id.left_bottom_corner, 12);
        sViewsWithIds.put(R.id.corners, 13);
        sViewsWithIds.put(R.id.button, 14);
        sViewsWithIds.put(R.id.or_text, 15);
        sViewsWithIds.put(R.id.add_sign_in, 16);
        sViewsWithIds.put(R.id.add_otp, 17);
    }

    public ViewCodeCaptureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // 18 slots hold indices 0 to 17; slots 0 to 3 come from the four views whose tags the
        // constructor clears, not from this map.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 18, sIncludes, sViewsWithIds));
    }
    private ViewCodeCaptureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // 0 means no observable fields. Each cast must match the slot's view type and the parent's
        // parameter order: bindings[17] comes first and becomes addOtp.
        super(bindingComponent, roots[0], 0
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[14]
            , (androidx.constraintlayout.widget.Group) bindings[13]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[15]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.view.View) bindings[4]
            , (com.journeyapps.barcodescanner.BarcodeView) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (com.zalvono.securesignin.ui.capture.CodeCaptureViewfinderView) bindings[1]
            );
        // The four views filled without an id entry have their tags cleared, leaving the tag free
        // for other code.
        this.viewCodeCaptureCenter.setTag(null);
        this.zxingBarcodeSurface.setTag(null);
        this.zxingStatusView.setTag(null);
        this.zxingViewfinderView.setTag(null);
        // Tags the root views with this binding, so the binding can be found again from its view.
        setRootTag(roots);
        // Marks the binding dirty and schedules a rebind, which for this layout only clears the
        // flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough, because this layout has no variables that need flags of
                // their own.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that invalidateAll and executeBindings use to write the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId and keeps no value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so binding only marks the state clean again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Any nonzero value means a rebind is pending. It starts with every bit set, the constructor's
     * invalidateAll narrows it to 0x1, and executeBindings sets it to zero.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
