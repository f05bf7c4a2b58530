/*
 * Concrete binding for the account-type screen. It maps the inflated tree into six slots, keeps
 * the three included item bindings as children, and fills them on the first bind with fixed
 * strings, drawables and colours from resources. Local fields 0 to 2 track the three children; a
 * change in any of them only sets its own bit so that child is rebound. The resource block runs
 * only on the full-rebind bit 0x8, which invalidateAll sets.
 */
package com.zalvono.securesignin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public class FragmentAccountTypeBindingImpl extends FragmentAccountTypeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 1, the inner ConstraintLayout, holds three includes of the same item layout at
        // slots 2, 3 and 4; the description text is found by id at slot 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, 
            new String[] {"item_account_type", "item_account_type", "item_account_type"},
            new int[] {2, 3, 4},
            new int[] {R.layout.item_account_type, R.layout.item_account_type, R.layout.item_account_type});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.desc, 5);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FragmentAccountTypeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-entry array from the root view using both static tables.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentAccountTypeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed local fields, one per included item; slot 4 becomes typeC2, slot 2 typeDsm
        // and slot 3 the third item, following the parameter order of the base constructor.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[5]
            , (com.zalvono.securesignin.databinding.ItemAccountTypeBinding) bindings[4]
            , (com.zalvono.securesignin.databinding.ItemAccountTypeBinding) bindings[2]
            , (com.zalvono.securesignin.databinding.ItemAccountTypeBinding) bindings[3]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Once each of these views is held, its binding tag is cleared.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Each item is registered as a child, so its changes reach onFieldChange and its pending
        // work runs through executeBindingsOn.
        setContainedBinding(this.typeC2);
        setContainedBinding(this.typeDsm);
        setContainedBinding(this.typeSynologyAccount);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the only bit that makes executeBindings reapply the item texts, icons and
                // colours; it replaces any pending child bits.
                mDirtyFlags = 0x8L;
        }
        // Each child is invalidated as well, so all of its own views are rebound on the next pass.
        typeDsm.invalidateAll();
        typeSynologyAccount.invalidateAll();
        typeC2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // After this binding's own bits, each child is checked in turn, and the first one with
        // pending work makes the answer true.
        if (typeDsm.hasPendingBindings()) {
            return true;
        }
        if (typeSynologyAccount.hasPendingBindings()) {
            return true;
        }
        if (typeC2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored; the method reports true for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Every item binding gets the same lifecycle owner as this one.
        typeDsm.setLifecycleOwner(lifecycleOwner);
        typeSynologyAccount.setLifecycleOwner(lifecycleOwner);
        typeC2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the third item, 1 is typeC2 and 2 is typeDsm; returning false means no bit was
        // set.
        switch (localFieldId) {
            case 0 :
                return onChangeTypeSynologyAccount((com.zalvono.securesignin.databinding.ItemAccountTypeBinding) object, fieldId);
            case 1 :
                return onChangeTypeC2((com.zalvono.securesignin.databinding.ItemAccountTypeBinding) object, fieldId);
            case 2 :
                return onChangeTypeDsm((com.zalvono.securesignin.databinding.ItemAccountTypeBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTypeSynologyAccount(com.zalvono.securesignin.databinding.ItemAccountTypeBinding TypeSynologyAccount, int fieldId) {
        // fieldId 0 is the whole-object change code; any other property id leaves the bits as they
        // are.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTypeC2(com.zalvono.securesignin.databinding.ItemAccountTypeBinding TypeC2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTypeDsm(com.zalvono.securesignin.databinding.ItemAccountTypeBinding TypeDsm, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so changes that arrive during this
            // pass are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only bit 0x8 enters this block, so a child change does not reload resources: for
        // example, a change reported by typeC2 sets 0x2, skips this block, and only rebinds the
        // children below.
        if ((dirtyFlags & 0x8L) != 0) {

            // Strings come from the root view's resources and drawables come through
            // AppCompatResources, so the values follow the configuration current at bind time.
            this.typeC2.setAccountType(getRoot().getResources().getString(R.string.account_type_c2));
            this.typeC2.setAccountTypeDesc(getRoot().getResources().getString(R.string.account_type_c2_desc));
            this.typeC2.setIconDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.ic_c2_identity));
            // getColorFromResource turns the colour resource id into a colour int using the root
            // view.
            this.typeC2.setIconBackground(getColorFromResource(getRoot(), R.color.otpBgColorC2Identity));
            this.typeDsm.setAccountType(getRoot().getResources().getString(R.string.account_type_dsm));
            this.typeDsm.setAccountTypeDesc(getRoot().getResources().getString(R.string.account_type_dsm_desc));
            this.typeDsm.setIconDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icon_system_account));
            this.typeDsm.setIconBackground(getColorFromResource(getRoot(), R.color.accountBgColorNAS));
            this.typeSynologyAccount.setAccountType(getRoot().getResources().getString(R.string.account_type_synology_account));
            this.typeSynologyAccount.setAccountTypeDesc(getRoot().getResources().getString(R.string.account_type_synology_account_desc));
            this.typeSynologyAccount.setIconDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.ic_synologyaccount));
            this.typeSynologyAccount.setIconBackground(getColorFromResource(getRoot(), R.color.otpBgColorSynologyAccount));
        }
        // Runs each child's pending work on every pass, in this order, after the setters above
        // have given the items new values.
        executeBindingsOn(typeDsm);
        executeBindingsOn(typeSynologyAccount);
        executeBindingsOn(typeC2);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): typeSynologyAccount
        flag 1 (0x2L): typeC2
        flag 2 (0x4L): typeDsm
        flag 3 (0x8L): null
    flag mapping end*/
}
