/*
 * Concrete binding for the suspicious-notification panel. All eleven child views are found by id,
 * and the root ConstraintLayout is kept privately. Because there are no variables, executeBindings
 * only clears the dirty flag. Construction maps the views once, and invalidateAll then marks a
 * pass that does no view work.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.securesignin.R;

public class LayoutNotificationSuspiciousInfoBindingImpl extends LayoutNotificationSuspiciousInfoBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids map to slots 1 to 11 and the root takes slot 0, which gives the twelve slots passed
        // to mapBindings.
        sViewsWithIds.put(R.id.account_text, 1);
        sViewsWithIds.put(R.id.agent_top, 2);
        sViewsWithIds.put(R.id.agent_text, 3);
        sViewsWithIds.put(R.id.agent_detail_text, 4);
        sViewsWithIds.put(R.id.server_text, 5);
        sViewsWithIds.put(R.id.account_icon, 6);
        sViewsWithIds.put(R.id.agent_icon, 7);
        sViewsWithIds.put(R.id.server_icon, 8);
        sViewsWithIds.put(R.id.array_1, 9);
        sViewsWithIds.put(R.id.array_2, 10);
        sViewsWithIds.put(R.id.nas_only_part, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutNotificationSuspiciousInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private LayoutNotificationSuspiciousInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. For example, accountIcon
        // comes from slot 6 because account_icon was mapped to 6, while accountText comes from
        // slot 1.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.Group) bindings[11]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // The root has no field in the base class, so it is kept here as mboundView0.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit used; any nonzero value makes hasPendingBindings true.
                mDirtyFlags = 0x1L;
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
        // Accepts any id and returns true, but stores nothing, since the panel has no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the entire pass. The field starts at all ones and is replaced
            // by 0x1 in the constructor's invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
