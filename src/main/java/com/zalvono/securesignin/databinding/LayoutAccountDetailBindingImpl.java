/*
 * Binds an AuthItem and a background drawable into an account-detail layout. Each setter stores
 * its value, ORs a dirty bit into mDirtyFlags (0x1 for the drawable, 0x2 for the item), notifies
 * observers and requests a rebind. invalidateAll sets 0x4, which stands for everything.
 * executeBindings later takes and clears the bits under the same lock and writes only the views
 * whose bits are set, so several setter calls before one pass collapse into one update.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LayoutAccountDetailBindingImpl extends LayoutAccountDetailBinding  {

    /**
     * Both tables are null, so no view is located by id; the five slots are filled from the root
     * and the views that carry bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    /**
     * Starts with every bit set, so hasPendingBindings is true until the constructor's
     * invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutAccountDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: index 0 is the root ConstraintLayout, 1 brandText, 2 avatar, 3 hostname and
        // 4 account, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LayoutAccountDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.account.setTag(null);
        this.avatar.setTag(null);
        this.brandText.setTag(null);
        this.hostname.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first full bind so the views reflect the current variables, which are
        // still null at this point.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than ORing is enough because 0x4 alone passes both masks in
                // executeBindings: 0x4 & 0x6 and 0x4 & 0x5 are both nonzero, so every view is
                // rewritten.
                mDirtyFlags = 0x4L;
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
        // Ids 3 and 4 are the binding ids of the two variables. Any other id returns false, so the
        // caller knows this layout has no such variable; a null value passes the cast and clears
        // the variable.
        if (3 == variableId) {
            setActionBackgroundDrawable((android.graphics.drawable.Drawable) variable);
        }
        else if (4 == variableId) {
            setAuthItem((com.zalvono.securesignin.ui.auth.AuthItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActionBackgroundDrawable(@Nullable android.graphics.drawable.Drawable ActionBackgroundDrawable) {
        this.mActionBackgroundDrawable = ActionBackgroundDrawable;
        synchronized(this) {
            // Setting a bit instead of binding at once lets repeated calls before the next pass
            // share one executeBindings run.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setAuthItem(@Nullable com.zalvono.securesignin.ui.auth.AuthItem AuthItem) {
        this.mAuthItem = AuthItem;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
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
            // Reading and zeroing under the lock means a setter that runs after this snapshot
            // marks a fresh pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable actionBackgroundDrawable = mActionBackgroundDrawable;
        com.zalvono.securesignin.ui.auth.AuthItem authItem = mAuthItem;
        java.lang.String authItemName = null;
        java.lang.String authAccount = null;
        java.lang.String authItemInitial = null;
        android.net.Uri authItemAvatar = null;
        int authItemHasAvatarInvisibleOrVisible = 0;
        boolean authItemGetHasAvatar = false;

        // 0x6 covers the item bit and the full-invalidate bit. With a null authItem every value
        // keeps its default, so the texts and avatar are cleared and brandText ends up VISIBLE.
        if ((dirtyFlags & 0x6L) != 0) {



                if (authItem != null) {
                    // read authItem.authModel
                    com.zalvono.securesignin.auth.AuthModel authItemAuthModel = authItem.getAuthModel();
                    // read authItem.hasAvatar
                    authItemGetHasAvatar = authItem.getHasAvatar();
                    // read authItem.name
                    authItemName = authItem.getName();
                    // read authItem.initial
                    authItemInitial = authItem.getInitial();
                    // read authItem.getAvatar(context)
                    android.content.Context context = getRoot().getContext();
                    // The avatar Uri is resolved with the root view's context.
                    authItemAvatar = authItem.getAvatar(context);


                    // read authItem.authModel.account
                    if (authItemAuthModel != null) {
                        // The account stays null when the item has no AuthModel, which clears the
                        // account text.
                        authAccount = authItemAuthModel.getAccount();
                    }
                }
            // Bits 0x10 and 0x8 record, in the local copy only, which hasAvatar branch was taken.
            if((dirtyFlags & 0x6L) != 0) {
                if(authItemGetHasAvatar) {
                        dirtyFlags |= 0x10L;
                    }
                else {
                        dirtyFlags |= 0x8L;
                    }
            }


                // read authItem.hasAvatar ? View.INVISIBLE : View.VISIBLE
                authItemHasAvatarInvisibleOrVisible = ((authItemGetHasAvatar) ? (android.view.View.INVISIBLE) : (0x0));
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.account, authAccount);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageUri(this.avatar, authItemAvatar);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.brandText, authItemInitial);
            // brandText, which holds the initial, is INVISIBLE while an avatar exists and VISIBLE
            // (0) otherwise.
            this.brandText.setVisibility(authItemHasAvatarInvisibleOrVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hostname, authItemName);
        }
        // The background follows only the drawable bit or a full invalidate. After setAuthItem
        // alone the flags are 0x2, 0x2 & 0x5 is 0, and the avatar background is left as it was.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.avatar, actionBackgroundDrawable);
        }
    }
}
