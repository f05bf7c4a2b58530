package com.zalvono.sylibx.login.amfa.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This layout declares no variables or expressions, so a rebind has nothing to write to the views.
 */
public class LayoutRequestDialogBindingImpl extends LayoutRequestDialogBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.btn_close, 1);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.title, 2);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.initial_text, 3);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.text_hostname, 4);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.text_account, 5);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.verify_numbers_desc, 6);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.verify_numbers, 7);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.verify_number_1, 8);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.verify_number_2, 9);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.verify_number_3, 10);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.device_details, 11);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.text_device, 12);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.text_city, 13);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.text_time, 14);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.btn_deny, 15);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.btn_approve, 16);
        sViewsWithIds.put(com.zalvono.sylibx.login.amfa.R.id.progress_bar, 17);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutRequestDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private LayoutRequestDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ProgressBar) bindings[17]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
