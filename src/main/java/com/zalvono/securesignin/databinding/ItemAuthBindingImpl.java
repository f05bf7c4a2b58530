/*
 * Binds one sign-in entry card to six variables: a foreground drawable, selection, drag-disabled,
 * action mode, an action background and an AuthItem view model. Each setter stores its value, sets
 * one bit in mDirtyFlags and requests a rebind. executeBindings later copies and clears those bits
 * under the lock and updates only the views whose inputs changed. Bits 0x1 through 0x20 track the
 * six variables in that order, and 0x40 means refresh everything. Higher bits are set only in the
 * local copy, to record which side of a condition was taken so later steps know which color or
 * visibility to compute.
 */
package com.zalvono.securesignin.databinding;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.zalvono.securesignin.R;
import com.zalvono.securesignin.auth.AuthModel;
import com.zalvono.securesignin.ui.CommonBindingUtil;
import com.zalvono.securesignin.ui.auth.AuthItem;

/**
 * Concrete binding for the auth item layout; it fills the typed view fields of ItemAuthBinding and
 * owns the dirty-flag state.
 */
public class ItemAuthBindingImpl extends ItemAuthBinding {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that have an id but no bound expression, each keyed to its slot in the 18-entry
     * bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 15 to 17 hold the brand spacer and the two barriers; the superclass stores them,
        // but executeBindings never touches them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.brand_right_space, 15);
        sViewsWithIds.put(R.id.right_barrier, 16);
        sViewsWithIds.put(R.id.left_barrier, 17);
    }
    /**
     * The card root in slot 0 receives the background color, the foreground drawable and the
     * selection alpha.
     */
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    /**
     * The inner constraint layout in slot 1 fades together with the card when the entry is
     * selected.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    /**
     * mapBindings walks root and fills an 18-slot array, which the private constructor then casts
     * into the typed view fields.
     */
    public ItemAuthBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ItemAuthBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order here must match the superclass constructor's parameters; a wrong index
        // would cast the wrong view and fail with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[4]
            , (android.view.View) bindings[15]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[14]
            , (androidx.constraintlayout.widget.Barrier) bindings[17]
            , (androidx.constraintlayout.widget.Barrier) bindings[16]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            );
        // mapBindings has already located these views, so the tags it read are cleared.
        this.account.setTag(null);
        this.address.setTag(null);
        this.avatar.setTag(null);
        this.brandText.setTag(null);
        this.btnDelete.setTag(null);
        this.btnEdit.setTag(null);
        this.dragHandle.setTag(null);
        this.editAvatar.setTag(null);
        this.error.setTag(null);
        this.hostname.setTag(null);
        this.iconOffline.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.warningDot.setTag(null);
        this.warningDotStroke.setTag(null);
        // Stores this binding on root so that binding lookups on that view return it.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view, even if no setter
        // is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the catch-all bit that every mask in executeBindings includes, so every
                // view group refreshes.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one from a setter whose rebind has not run
            // yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (8 == variableId) {
            setForegroundDrawable((android.graphics.drawable.Drawable) variable);
        }
        else if (14 == variableId) {
            setIsSelected((java.lang.Boolean) variable);
        }
        else if (12 == variableId) {
            setIsDragDisabled((java.lang.Boolean) variable);
        }
        else if (11 == variableId) {
            setIsActionMode((java.lang.Boolean) variable);
        }
        else if (3 == variableId) {
            setActionBackgroundDrawable((android.graphics.drawable.Drawable) variable);
        }
        else if (21 == variableId) {
            setViewModel((com.zalvono.securesignin.ui.auth.AuthItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setForegroundDrawable(@Nullable android.graphics.drawable.Drawable ForegroundDrawable) {
        this.mForegroundDrawable = ForegroundDrawable;
        synchronized(this) {
            // Bit 0x1 gates only the foreground step at the end of executeBindings (mask 0x41).
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setIsSelected(@Nullable java.lang.Boolean IsSelected) {
        this.mIsSelected = IsSelected;
        synchronized(this) {
            // Bit 0x2 feeds only the selection alpha (mask 0x42).
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setIsDragDisabled(@Nullable java.lang.Boolean IsDragDisabled) {
        this.mIsDragDisabled = IsDragDisabled;
        synchronized(this) {
            // Bit 0x4 affects only the drag handle, through masks 0x6c and 0x4c.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setIsActionMode(@Nullable java.lang.Boolean IsActionMode) {
        this.mIsActionMode = IsActionMode;
        synchronized(this) {
            // Bit 0x8 reaches the action buttons, the drag handle and the offline icon, through
            // masks 0x48, 0x4c and 0x68.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setActionBackgroundDrawable(@Nullable android.graphics.drawable.Drawable ActionBackgroundDrawable) {
        this.mActionBackgroundDrawable = ActionBackgroundDrawable;
        synchronized(this) {
            // Bit 0x10 gates only the avatar background (mask 0x50).
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.auth.AuthItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x20 refreshes the whole text, avatar, warning and color group (mask 0x60), plus
            // the offline icon (mask 0x68).
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a setter that runs during this pass
        // sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read once into a local, so one pass works from one consistent set of
        // values.
        Drawable foregroundDrawable = mForegroundDrawable;
        Boolean isSelected = mIsSelected;
        Boolean isDragDisabled = mIsDragDisabled;
        Boolean isActionMode = mIsActionMode;
        Drawable actionBackgroundDrawable = mActionBackgroundDrawable;
        AuthItem viewModel = mViewModel;
        float contentAlpha = 0.0f;
        float containerAlpha;

        // read (IsSelected)?(0.7f):(1f)
        if ((dirtyFlags & 0x42L) != 0) {
            // A null value unboxes to false. Example: isSelected true gives containerAlpha 0.7,
            // while false or null gives 1.0. When neither 0x2 nor 0x40 is set the value stays 0
            // and is never applied.
            boolean selected = ViewDataBinding.safeUnbox(isSelected);
            if ((dirtyFlags & 0x42L) != 0) {
                if (selected) {
                    dirtyFlags |= 0x100000L;
                }
                else {
                    dirtyFlags |= 0x80000L;
                }
            }
            containerAlpha = selected ? 0.7f : 1.0f;
        }
        else {
            containerAlpha = 0.0f;
        }

        boolean actionMode;
        int actionButtonsVisibility;
        // Action mode is read when drag, action mode or the view model changed, because it feeds
        // the drag handle, the action buttons and the offline icon. Bit 0x100 records action mode
        // on for the drag-handle step, and 0x8000 records it off for the gray-style step.
        if ((dirtyFlags & 0x6cL) != 0) {
            actionMode = ViewDataBinding.safeUnbox(isActionMode);
            if ((dirtyFlags & 0x4cL) != 0) {
                if (actionMode) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {
                if (actionMode) {
                    dirtyFlags |= 0x10000L;
                }
                else {
                    dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x48L) != 0) {
                if (actionMode) {
                    dirtyFlags |= 0x40000000L;
                }
                else {
                    dirtyFlags |= 0x20000000L;
                }
            }
            // The action buttons are GONE only when action mode is off. The VISIBLE fallback for
            // an untouched 0x48 group is never applied, because the buttons are skipped in that
            // case.
            if ((dirtyFlags & 0x48L) != 0 && !actionMode) {
                actionButtonsVisibility = View.GONE;
            }
            else {
                actionButtonsVisibility = View.VISIBLE;
            }
        }
        else {
            // These are defaults for when nothing action-related changed; no dependent view is
            // updated in that case.
            actionMode = false;
            actionButtonsVisibility = 0;
        }

        boolean hasError;
        boolean grayStyle;
        boolean cardGrayStyle;
        int brandTextVisibility;
        String initial;
        Uri avatarUri;
        String viewModelAddress;
        String errorText;
        int errorVisibility;
        Drawable offlineDrawable;
        int addressVisibility;
        String viewModelAccount;
        String name;
        int warningVisibility;
        // With a null view model every flag falls back to false and every text and uri to null.
        // The card then shows empty texts, a visible brand initial, a hidden error, warning and
        // address, full alpha and the surface color.
        if ((dirtyFlags & 0x60L) != 0) {
            boolean addressVisible;
            boolean offline;
            boolean hasAvatar;
            AuthModel authModel;
            boolean needShowWarning;
            if (viewModel != null) {
                addressVisible = viewModel.isAddressVisible();
                offline = viewModel.isOffline();
                hasAvatar = viewModel.getHasAvatar();
                avatarUri = viewModel.getAvatar(getRoot().getContext());
                authModel = viewModel.getAuthModel();
                name = viewModel.getName();
                initial = viewModel.getInitial();
                hasError = viewModel.hasError();
                errorText = viewModel.getError(getRoot().getContext());
                needShowWarning = viewModel.needShowWarning();
                grayStyle = viewModel.isGrayStyle();
                // Both gray-style locals read the same getter. cardGrayStyle picks the card color;
                // grayStyle drives the alpha, the stroke tint and the offline icon.
                cardGrayStyle = viewModel.isGrayStyle();
            }
            else {
                needShowWarning = false;
                addressVisible = false;
                offline = false;
                hasAvatar = false;
                hasError = false;
                grayStyle = false;
                cardGrayStyle = false;
                errorText = null;
                avatarUri = null;
                authModel = null;
                name = null;
                initial = null;
            }
            // These bits only record which side was taken, in the local copy. Later steps test
            // 0x200000, 0x200000000 and 0x8000 to decide whether a resource color or a visibility
            // is needed.
            if ((dirtyFlags & 0x60L) != 0) {
                if (addressVisible) {
                    dirtyFlags |= 0x4000000L;
                }
                else {
                    dirtyFlags |= 0x2000000L;
                }
            }
            if ((dirtyFlags & 0x60L) != 0) {
                if (offline) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x60L) != 0) {
                if (hasAvatar) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x60L) != 0) {
                if (hasError) {
                    dirtyFlags |= 0x40000L;
                }
                else {
                    dirtyFlags |= 0x20000L;
                }
            }
            if ((dirtyFlags & 0x200000L) != 0) {
                if (hasError) {
                    dirtyFlags |= 0x10000000L;
                }
                else {
                    dirtyFlags |= 0x8000000L;
                }
            }
            if ((dirtyFlags & 0x200000000L) != 0) {
                if (hasError) {
                    dirtyFlags |= 0x4000000000L;
                }
                else {
                    dirtyFlags |= 0x2000000000L;
                }
            }
            if ((dirtyFlags & 0x60L) != 0) {
                if (needShowWarning) {
                    dirtyFlags |= 0x1000000000L;
                }
                else {
                    dirtyFlags |= 0x800000000L;
                }
            }
            // grayStyle false sets 0x200000000, which later gives the warning-dot stroke the error
            // or surface color. True sets 0x400000000 instead, and the offline color is used.
            if ((dirtyFlags & 0x60L) != 0) {
                if (grayStyle) {
                    dirtyFlags |= 0x401000000L;
                }
                else {
                    dirtyFlags |= 0x200800000L;
                }
            }
            if ((dirtyFlags & 0x8000L) != 0) {
                if (grayStyle) {
                    dirtyFlags |= 0x100000000L;
                }
                else {
                    dirtyFlags |= 0x80000000L;
                }
            }
            if ((dirtyFlags & 0x60L) != 0) {
                if (cardGrayStyle) {
                    dirtyFlags |= 0x400000L;
                }
                else {
                    // cardGrayStyle false sets 0x200000, which lets cardColor below resolve to the
                    // error or surface color.
                    dirtyFlags |= 0x200000L;
                }
            }
            addressVisibility = addressVisible ? View.VISIBLE : View.GONE;
            // Picks the offline or the just-restored drawable; whether the icon shows at all is
            // decided later by gray style and action mode.
            offlineDrawable = AppCompatResources.getDrawable(iconOffline.getContext(),
                    offline ? R.drawable.ic_icon_offline : R.drawable.ic_icon_just_restored);
            // INVISIBLE rather than GONE keeps the initial's space in the layout while the avatar
            // image shows.
            brandTextVisibility = hasAvatar ? View.INVISIBLE : View.VISIBLE;
            errorVisibility = hasError ? View.VISIBLE : View.GONE;
            warningVisibility = needShowWarning ? View.VISIBLE : View.GONE;
            // Gray entries dim the texts and the avatar to 0.6 alpha.
            contentAlpha = grayStyle ? 0.6f : 1.0f;
            // Account and address come from the auth model, and both are null when it is null.
            if (authModel != null) {
                viewModelAddress = authModel.getAddress();
                viewModelAccount = authModel.getAccount();
            }
            else {
                viewModelAccount = null;
                viewModelAddress = null;
            }
        }
        else {
            // These are placeholders only; the views that use them are skipped when 0x60 is clear.
            addressVisibility = 0;
            brandTextVisibility = 0;
            errorVisibility = 0;
            warningVisibility = 0;
            hasError = false;
            grayStyle = false;
            cardGrayStyle = false;
            avatarUri = null;
            name = null;
            initial = null;
            viewModelAccount = null;
            viewModelAddress = null;
            offlineDrawable = null;
            errorText = null;
        }

        // read (IsActionMode)?(!IsDragDisabled):(false)
        boolean showDragHandle = (dirtyFlags & 0x100L) != 0 ? !ViewDataBinding.safeUnbox(isDragDisabled) : false;

        int cardColor;
        // Example: a card that is not gray and has an error sets 0x200000 and gets the error
        // background color. A gray card leaves the bit clear, so cardColor stays 0 and the offline
        // color is used instead.
        if ((dirtyFlags & 0x200000L) != 0) {
            cardColor = getColorFromResource(mboundView0,
                    hasError ? R.color.authCardErrorBgColor : R.color.surfaceColor);
        }
        else {
            cardColor = 0;
        }

        int grayStyleVisibility;
        // Bit 0x8000 means action mode is off and its group changed. grayStyle is read again
        // because, when only action mode changed, the view-model block above left it at false.
        if ((dirtyFlags & 0x8000L) != 0) {
            if (viewModel != null) {
                grayStyle = viewModel.isGrayStyle();
            }
            // These inner bits repeat the gray-style records when the view-model group changed as
            // well.
            if ((dirtyFlags & 0x60L) != 0) {
                if (grayStyle) {
                    dirtyFlags |= 0x401000000L;
                }
                else {
                    dirtyFlags |= 0x200800000L;
                }
            }
            if ((dirtyFlags & 0x8000L) != 0) {
                if (grayStyle) {
                    dirtyFlags |= 0x100000000L;
                }
                else {
                    dirtyFlags |= 0x80000000L;
                }
            }
            grayStyleVisibility = grayStyle ? View.VISIBLE : View.GONE;
        }
        else {
            grayStyleVisibility = 0;
        }

        int dragHandleVisibility;
        // The drag handle shows only when action mode is on and drag is not disabled, with null
        // unboxing to false. Action mode on with isDragDisabled null gives VISIBLE; action mode
        // off always gives GONE.
        if ((dirtyFlags & 0x4cL) != 0) {
            if (!actionMode) {
                showDragHandle = false;
            }
            if ((dirtyFlags & 0x4cL) != 0) {
                if (showDragHandle) {
                    dirtyFlags |= 0x4000L;
                }
                else {
                    dirtyFlags |= 0x2000L;
                }
            }
            dragHandleVisibility = showDragHandle ? View.VISIBLE : View.GONE;
        }
        else {
            dragHandleVisibility = 0;
        }

        // the offline icon is hidden in action mode
        int iconOfflineVisibility = (dirtyFlags & 0x68L) != 0
                ? (!actionMode ? grayStyleVisibility : View.GONE) : 0;
        // A gray card takes the offline background whether or not it has an error; otherwise it
        // takes cardColor.
        int cardBackgroundColor = (dirtyFlags & 0x60L) != 0
                ? (cardGrayStyle ? getColorFromResource(mboundView0, R.color.authCardOfflineBgColor) : cardColor)
                : 0;

        int strokeColor;
        // The warning-dot stroke follows the same rule as the card color: error or surface color
        // normally, and the offline color when gray.
        if ((dirtyFlags & 0x200000000L) != 0) {
            strokeColor = getColorFromResource(warningDotStroke,
                    hasError ? R.color.authCardErrorBgColor : R.color.surfaceColor);
        }
        else {
            strokeColor = 0;
        }
        int warningDotStrokeTint = (dirtyFlags & 0x60L) != 0
                ? (grayStyle ? getColorFromResource(warningDotStroke, R.color.authCardOfflineBgColor) : strokeColor)
                : 0;

        if ((dirtyFlags & 0x60L) != 0) {
            // setAlpha exists only from API 11, so older builds skip the alpha step.
            if (getBuildSdkInt() >= 11) {
                this.account.setAlpha(contentAlpha);
                this.address.setAlpha(contentAlpha);
                this.avatar.setAlpha(contentAlpha);
                this.brandText.setAlpha(contentAlpha);
                this.hostname.setAlpha(contentAlpha);
            }
            TextViewBindingAdapter.setText(this.account, viewModelAccount);
            this.address.setVisibility(addressVisibility);
            TextViewBindingAdapter.setText(this.address, viewModelAddress);
            ImageViewBindingAdapter.setImageUri(this.avatar, avatarUri);
            TextViewBindingAdapter.setText(this.brandText, initial);
            this.brandText.setVisibility(brandTextVisibility);
            TextViewBindingAdapter.setText(this.error, errorText);
            this.error.setVisibility(errorVisibility);
            TextViewBindingAdapter.setText(this.hostname, name);
            ImageViewBindingAdapter.setImageDrawable(this.iconOffline, offlineDrawable);
            this.mboundView0.setCardBackgroundColor(cardBackgroundColor);
            this.warningDot.setVisibility(warningVisibility);
            // The warning dot and its stroke share one visibility, so the stroke never shows
            // without the dot.
            CommonBindingUtil.setImageTint(this.warningDotStroke, warningDotStrokeTint);
            this.warningDotStroke.setVisibility(warningVisibility);
        }
        // The avatar background follows the action background drawable, on bit 0x10 or a full
        // refresh.
        if ((dirtyFlags & 0x50L) != 0) {
            ViewBindingAdapter.setBackground(this.avatar, actionBackgroundDrawable);
        }
        // The delete, edit and edit-avatar buttons show or hide together.
        if ((dirtyFlags & 0x48L) != 0) {
            this.btnDelete.setVisibility(actionButtonsVisibility);
            this.btnEdit.setVisibility(actionButtonsVisibility);
            this.editAvatar.setVisibility(actionButtonsVisibility);
        }
        if ((dirtyFlags & 0x4cL) != 0) {
            this.dragHandle.setVisibility(dragHandleVisibility);
        }
        // When action mode is off, the offline icon follows gray style. Example: action mode off
        // with isGrayStyle true gives VISIBLE; with false it gives GONE.
        if ((dirtyFlags & 0x68L) != 0) {
            this.iconOffline.setVisibility(iconOfflineVisibility);
        }
        // Selection dims both the card and its inner layout by the same amount.
        if ((dirtyFlags & 0x42L) != 0 && getBuildSdkInt() >= 11) {
            this.mboundView0.setAlpha(containerAlpha);
            this.mboundView1.setAlpha(containerAlpha);
        }
        // The foreground drawable is applied as given, including null.
        if ((dirtyFlags & 0x41L) != 0) {
            this.mboundView0.setForeground(foregroundDrawable);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
