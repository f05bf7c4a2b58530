/*
 * Shows one of two states of the MFA row, chosen by the Boolean isMfaEnable. True selects the
 * ic_2fa icon and the 2fa status strings; false or null selects the passwordless ones.
 * setIsMfaEnable stores the value, sets dirty bit 0x1 and requests a rebind, and invalidateAll
 * sets 0x2. executeBindings takes and clears the bits, and when either bit is set it resolves the
 * icon and both strings from resources and writes them into icon, title and mfaDesc.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.securesignin.R;

public class LayoutMfaStatusBindingImpl extends LayoutMfaStatusBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The two dividers carry no expressions and are found by id into slots 4 and 5; icon,
        // title and mfaDesc fill slots 1 to 3, and the root takes slot 0.
        sViewsWithIds.put(R.id.divider_top, 4);
        sViewsWithIds.put(R.id.divider, 5);
    }

    public LayoutMfaStatusBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, which the private constructor reads back by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LayoutMfaStatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.icon.setTag(null);
        this.itemWrapper.setTag(null);
        this.mfaDesc.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone passes the 0x3 mask in executeBindings, so a full invalidate rewrites
                // all three views even if isMfaEnable was never set.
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
        // 13 is the binding id of isMfaEnable; any other id reports false.
        if (13 == variableId) {
            setIsMfaEnable((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsMfaEnable(@Nullable java.lang.Boolean IsMfaEnable) {
        this.mIsMfaEnable = IsMfaEnable;
        synchronized(this) {
            // Marking the value dirty instead of binding now lets several calls before the next
            // pass share one update.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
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
            // Zeroing the flags under the lock means a setter called after this snapshot schedules
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isMfaEnable = mIsMfaEnable;
        int isMfaEnableIcClassDrawableIcClassDrawableIcPasswordlessAndroidNotApplicableIcClassDrawableIc2fA = 0;
        java.lang.String isMfaEnableTitleResource = null;
        java.lang.String isMfaEnableDescriptionResource = null;
        boolean isMfaEnableBooleanTrue = false;
        android.graphics.drawable.Drawable isMfaEnableIcClassDrawableIcClassDrawableIcPasswordlessAndroidNotApplicableIcClassDrawableIc2fADrawable = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null Boolean leaves the flag false, so an unset value shows the passwordless
                // state instead of failing on unboxing.
                if (isMfaEnable != null) {
                    // read isMfaEnable.booleanValue()
                    isMfaEnableBooleanTrue = androidx.databinding.ViewDataBinding.safeUnbox(isMfaEnable);
                }
            // 0xa8 is 0x80|0x20|0x08 and 0x54 is 0x40|0x10|0x04. Each outcome sets one bit of each
            // of three pairs, and the bits are recorded only in the local copy.
            if((dirtyFlags & 0x3L) != 0) {
                if(isMfaEnableBooleanTrue) {
                        dirtyFlags |= 0xa8L;
                }
                else {
                        dirtyFlags |= 0x54L;
                }
            }


                // read isMfaEnable.booleanValue() ? @drawable/ic_2fa : @drawable/ic_passwordless
                isMfaEnableIcClassDrawableIcClassDrawableIcPasswordlessAndroidNotApplicableIcClassDrawableIc2fA = ((isMfaEnableBooleanTrue) ? (com.zalvono.securesignin.R.drawable.ic_2fa) : (com.zalvono.securesignin.R.drawable.ic_passwordless));
                // read isMfaEnable.booleanValue() ? @string/auth_detail_2fa_status : @string/auth_detail_passwordless_status
                isMfaEnableTitleResource = ((isMfaEnableBooleanTrue) ? (String) title.getResources().getString(com.zalvono.securesignin.R.string.auth_detail_2fa_status) : (String) title.getResources().getString(com.zalvono.securesignin.R.string.auth_detail_passwordless_status));
                // read isMfaEnable.booleanValue() ? @string/auth_detail_2fa_desc : @string/auth_detail_passwordless_desc
                isMfaEnableDescriptionResource = ((isMfaEnableBooleanTrue) ? (String) mfaDesc.getResources().getString(com.zalvono.securesignin.R.string.auth_detail_2fa_desc) : (String) mfaDesc.getResources().getString(com.zalvono.securesignin.R.string.auth_detail_passwordless_desc));
                // read isMfaEnable.booleanValue() ? @drawable/ic_2fa : @drawable/ic_passwordless
                isMfaEnableIcClassDrawableIcClassDrawableIcPasswordlessAndroidNotApplicableIcClassDrawableIc2fADrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(icon.getContext(), isMfaEnableIcClassDrawableIcClassDrawableIcPasswordlessAndroidNotApplicableIcClassDrawableIc2fA);
        }
        // Worked case: after setIsMfaEnable(TRUE) the snapshot is 0x1, and 0x1 & 0x3 is 1, so icon
        // gets ic_2fa while title and mfaDesc get the 2fa status and description. The strings are
        // read through each TextView's own resources, and the drawable through AppCompatResources
        // with the icon's context.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, isMfaEnableIcClassDrawableIcClassDrawableIcPasswordlessAndroidNotApplicableIcClassDrawableIc2fADrawable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mfaDesc, isMfaEnableDescriptionResource);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, isMfaEnableTitleResource);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
