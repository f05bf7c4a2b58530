/*
 * Implements the OTP row binding by recording which variables changed in a bit mask and
 * recomputing only the views those changes affect. Each setter stores its value, sets its bit in
 * mDirtyFlags under the object's lock, calls notifyPropertyChanged with the same id that
 * setVariable dispatches on, and requests a rebind. executeBindings later takes and clears the
 * mask, reads the variables and the OtpItem, derives texts, visibilities, colors and alpha, and
 * writes them to the views. Bit 0x80, set by invalidateAll, belongs to every mask that guards a
 * view update, so a full invalidation refreshes every view.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public class ItemOtpBindingImpl extends ItemOtpBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // mapBindings uses this table to put views that have ids but no bound expressions into
        // fixed slots 13 to 18 of its 19-slot array. Slots 0 to 12 hold the bound views that the
        // private constructor reads.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.view_code_dots, 13);
        sViewsWithIds.put(R.id.brand_right_space, 14);
        sViewsWithIds.put(R.id.btn_edit, 15);
        sViewsWithIds.put(R.id.btn_delete, 16);
        sViewsWithIds.put(R.id.right_barrier, 17);
        sViewsWithIds.put(R.id.left_barrier, 18);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    @NonNull
    private final androidx.constraintlayout.widget.Group mboundView11;
    @NonNull
    private final androidx.constraintlayout.widget.Group mboundView12;

    public ItemOtpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and returns one slot per view this binding needs. The private
        // constructor then casts each slot by index, so the indexes here must match those in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ItemOtpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, which is why
        // onFieldChange returns false.
        super(bindingComponent, root, 0
            , (com.google.android.material.imageview.ShapeableImageView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[14]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.Barrier) bindings[18]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ProgressBar) bindings[10]
            , (androidx.constraintlayout.widget.Barrier) bindings[17]
            , (android.view.View) bindings[13]
            );
        // Tags are cleared once each bound view has been found. The id-only views in slots 13 to
        // 18 are not touched.
        this.avatar.setTag(null);
        this.brandIcon.setTag(null);
        this.brandText.setTag(null);
        this.dragHandle.setTag(null);
        this.editAvatar.setTag(null);
        this.issuer.setTag(null);
        // The root CardView and the inner ConstraintLayout come from slots 0 and 1. The two Group
        // views from slots 11 and 12 are bound but are not exposed as public fields.
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (androidx.constraintlayout.widget.Group) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (androidx.constraintlayout.widget.Group) bindings[12];
        this.mboundView12.setTag(null);
        this.name.setTag(null);
        this.otpCode.setTag(null);
        this.progressBar.setTag(null);
        // setRootTag ties root to this binding so later lookups from that view return it.
        // invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the mask rather than OR-ing into it, which also replaces the all-ones
                // starting value. Bit 0x80 alone matches every view-update block, so no
                // per-variable bits are needed.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bindings are pending while any bit is set, meaning executeBindings has not yet
            // consumed the latest changes.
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
            setViewModel((com.zalvono.securesignin.ui.otp.OtpItem) variable);
        }
        else if (17 == variableId) {
            setStateColorRes((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setForegroundDrawable(@Nullable android.graphics.drawable.Drawable ForegroundDrawable) {
        // The field is written before the bit is set under the lock, and executeBindings reads the
        // mask under that same lock before reading fields. Once it sees the bit, it is therefore
        // guaranteed to see the new value.
        this.mForegroundDrawable = ForegroundDrawable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setIsSelected(@Nullable java.lang.Boolean IsSelected) {
        // Example: setIsSelected(true) sets 0x2. The next pass matches mask 0x82 and sets alpha
        // 0.7 on the card and on its inner layout.
        this.mIsSelected = IsSelected;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setIsDragDisabled(@Nullable java.lang.Boolean IsDragDisabled) {
        this.mIsDragDisabled = IsDragDisabled;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setIsActionMode(@Nullable java.lang.Boolean IsActionMode) {
        this.mIsActionMode = IsActionMode;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setActionBackgroundDrawable(@Nullable android.graphics.drawable.Drawable ActionBackgroundDrawable) {
        this.mActionBackgroundDrawable = ActionBackgroundDrawable;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.otp.OtpItem ViewModel) {
        // Bit 0x20 feeds two blocks. The 0xa0 block reads every OtpItem property, and the 0xa8
        // block decides whether the code is hidden.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setStateColorRes(@Nullable java.lang.Integer StateColorRes) {
        this.mStateColorRes = StateColorRes;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is taken and cleared inside one lock. A setter that runs during this pass
            // therefore sets a fresh bit and requests another rebind, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is copied once so every value derived in this pass comes from the same
        // snapshot.
        android.graphics.drawable.Drawable foregroundDrawable = mForegroundDrawable;
        java.lang.Boolean isSelected = mIsSelected;
        java.lang.Boolean isDragDisabled = mIsDragDisabled;
        java.lang.Boolean isActionMode = mIsActionMode;
        android.graphics.drawable.Drawable actionBackgroundDrawable = mActionBackgroundDrawable;
        com.zalvono.securesignin.ui.otp.OtpItem viewModel = mViewModel;
        java.lang.Integer stateColorRes = mStateColorRes;
        float viewModelIsSelectedFloat0p7Float1Float = 0.0f;
        android.net.Uri viewModelGetAvatarViewModelGetAvatarGetRootGetContext = null;
        java.lang.String viewModelGetBrand = null;
        java.lang.String viewModelGetCode = null;
        java.lang.String viewModelGetCustomizedName = null;
        java.lang.String viewModelGetCustomizedNameIsEmptyDefaultNameViewModelGetCustomizedName = null;
        int viewModelIsActionModeViewInvisibleViewVisible = 0;
        boolean viewModelIsActionMode = false;
        int viewVisibleViewInvisible = 0;
        com.zalvono.securesignin.otp.OtpData viewModelGetOtpData = null;
        int viewModelIsOtpHideViewVisibleViewInvisible = 0;
        java.lang.String viewModelGetOtpDataLabel = null;
        int viewModelGetBackgroundColor = 0;
        android.content.res.ColorStateList viewModelGetBackgroundColorGetRootGetContextConvertColorToColorStateList = null;
        boolean viewModelGetCustomizedNameIsEmpty = false;
        boolean viewModelIsOtpHide = false;
        int stateColorResSafeUnbox = 0;
        int viewModelGetProgress = 0;
        int viewModelHasAvatarViewInvisibleViewVisible = 0;
        boolean viewModelHasAvatar = false;
        int isActionModeViewInvisibleViewVisible = 0;

        if ((dirtyFlags & 0x82L) != 0) {
            // A null isSelected unboxes to false, which gives full opacity 1.0.
            viewModelIsSelectedFloat0p7Float1Float = ((androidx.databinding.ViewDataBinding.safeUnbox(isSelected))) ? (0.70f) : (1.0f);
        }
        if ((dirtyFlags & 0x8cL) != 0) {
            // Bit 0x800 records that action mode is on. It later gates reading isDragDisabled,
            // which only matters in action mode.
            viewModelIsActionMode = androidx.databinding.ViewDataBinding.safeUnbox(isActionMode);
            if((dirtyFlags & 0x8cL) != 0) {
                if(viewModelIsActionMode) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }

            if((dirtyFlags & 0x88L) != 0) {
                if(viewModelIsActionMode) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
            if((dirtyFlags & 0x88L) != 0) {
                // With action mode on, editAvatar and group mboundView11 are VISIBLE. With it off
                // they are GONE and take no layout space.
                viewModelIsActionModeViewInvisibleViewVisible = ((viewModelIsActionMode) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        if ((dirtyFlags & 0xa8L) != 0) {
            if((dirtyFlags & 0xa0L) != 0) {
                // If viewModel is null, every local keeps its default: hasAvatar false, null
                // texts, progress 0 and a color value of 0.
                if(viewModel != null) {
                    // read viewModel.hasAvatar
                    viewModelHasAvatar = viewModel.getHasAvatar();
                    // read viewModel.code
                    viewModelGetCode = viewModel.getCode();
                    // read viewModel.getAvatar(getRoot().getContext())
                    viewModelGetAvatarViewModelGetAvatarGetRootGetContext = viewModel.getAvatar(getRoot().getContext());
                    // read viewModel.progress
                    viewModelGetProgress = viewModel.getProgress();
                    // read viewModel.otpData
                    viewModelGetOtpData = viewModel.getOtpData();
                    // read viewModel.brand
                    viewModelGetBrand = viewModel.getBrand();
                    // read viewModel.customizedName
                    viewModelGetCustomizedName = viewModel.getCustomizedName();
                    // read viewModel.backgroundColor
                    viewModelGetBackgroundColor = viewModel.getBackgroundColor();
                }
                // read viewModel.hasAvatar ? View.INVISIBLE : View.VISIBLE
                viewModelHasAvatarViewInvisibleViewVisible = ((viewModelHasAvatar) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
            // read getRoot().getContext() ContextCompat.getColor(getRoot().getContext(), viewModel.backgroundColor)
            viewModelGetBackgroundColorGetRootGetContextConvertColorToColorStateList = androidx.databinding.adapters.Converters.convertColorToColorStateList(androidx.core.content.ContextCompat.getColor(getRoot().getContext(), viewModelGetBackgroundColor));
                // read otpData.label
                viewModelGetOtpDataLabel = (viewModelGetOtpData != null) ? viewModelGetOtpData.getLabel() : null;
                // read customizedName.isEmpty()
                if (viewModelGetCustomizedName != null) {
                    // A null customizedName leaves isEmpty false, so issuer gets the null name.
                    // Only an empty string selects R.string.otp_default_name.
                    viewModelGetCustomizedNameIsEmpty = viewModelGetCustomizedName.isEmpty();
                }
                if((dirtyFlags & 0xa0L) != 0) {
                    if(viewModelGetCustomizedNameIsEmpty) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }

            }
            // isOtpHide is read outside the 0xa0 check. A change to isActionMode alone (0x08)
            // reaches the 0xa8 block, and it still needs the current hide flag for the combined
            // test below.
            if(viewModel != null) {
                // read viewModel.isOtpHide
                viewModelIsOtpHide = viewModel.isOtpHide();
            }
            if((dirtyFlags & 0xa8L) != 0) {
                // Bit 0x400000 marks the hide flag as off. That is the only case where
                // isActionMode must be read to finish the combined test.
                if(viewModelIsOtpHide) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            // read StateColorRes.safeUnbox()
            stateColorResSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(stateColorRes);
        }
        // Example: customizedName "" shows the otp_default_name string, while "Work" shows Work.
        if ((dirtyFlags & 0xa0L) != 0) {
            // read customizedName.isEmpty() ? @string/otp_default_name : customizedName
            viewModelGetCustomizedNameIsEmptyDefaultNameViewModelGetCustomizedName = ((viewModelGetCustomizedNameIsEmpty) ? (this.issuer.getResources().getString(R.string.otp_default_name)) : (viewModelGetCustomizedName));
        }
        // Re-reads isActionMode when only viewModel changed. In that case the 0x8c block above was
        // skipped and viewModelIsActionMode still held false.
        if ((dirtyFlags & 0x400000L) != 0) {
            // read isActionMode.safeUnbox()
            viewModelIsActionMode = androidx.databinding.ViewDataBinding.safeUnbox(isActionMode);
            if((dirtyFlags & 0x8cL) != 0) {
                if(viewModelIsActionMode) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }

            if((dirtyFlags & 0x88L) != 0) {
                if(viewModelIsActionMode) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
        }
        // The code counts as hidden when the item hides OTPs or action mode is on. Example:
        // isOtpHide false with action mode true gives true, so group mboundView12 becomes VISIBLE
        // while otpCode and progressBar become INVISIBLE.
        if ((dirtyFlags & 0xa8L) != 0) {
            // read viewModel.isOtpHide ? true : isActionMode.safeUnbox()
            viewModelIsOtpHide = ((viewModelIsOtpHide) ? (true) : (viewModelIsActionMode));
            if((dirtyFlags & 0xa8L) != 0) {
                if(viewModelIsOtpHide) {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x100L;
                }
            }
            // read viewModel.isOtpHide ? true : isActionMode.safeUnbox() ? View.VISIBLE : View.INVISIBLE
            viewModelIsOtpHideViewVisibleViewInvisible = ((viewModelIsOtpHide) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            // read viewModel.isOtpHide ? true : isActionMode.safeUnbox() ? View.INVISIBLE : View.VISIBLE
            viewVisibleViewInvisible = ((viewModelIsOtpHide) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
        }
        // isDragDisabled is read only in action mode. The local is reused to hold its negation.
        if ((dirtyFlags & 0x800L) != 0) {
            // read !isDragDisabled.safeUnbox()
            isDragDisabled = !androidx.databinding.ViewDataBinding.safeUnbox(isDragDisabled);
            if((dirtyFlags & 0x800L) != 0) {
                if(isDragDisabled) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
        }
        // dragHandle is VISIBLE only when action mode is on and dragging is not disabled, and GONE
        // otherwise. Example: action mode true and isDragDisabled null unbox to true and false;
        // the negation gives true, so the handle is VISIBLE.
        if ((dirtyFlags & 0x8cL) != 0) {

            // read isActionMode.safeUnbox() ? !isDragDisabled.safeUnbox() : false
            isDragDisabled = ((viewModelIsActionMode) ? (isDragDisabled) : false);
            // read (isActionMode.safeUnbox() ? !isDragDisabled.safeUnbox() : false) ? View.VISIBLE : View.GONE
            isActionModeViewInvisibleViewVisible = ((isDragDisabled) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        if ((dirtyFlags & 0xa0L) != 0) {
            // Runs on any viewModel change. When the item has an avatar, brandIcon and brandText
            // go INVISIBLE, keeping their space, and avatar gets the Uri from getAvatar.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageUri(this.avatar, viewModelGetAvatarViewModelGetAvatarGetRootGetContext);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.brandIcon, viewModelGetBrand);
            this.brandIcon.setVisibility(viewModelHasAvatarViewInvisibleViewVisible);
            this.brandText.setVisibility(viewModelHasAvatarViewInvisibleViewVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.issuer, viewModelGetCustomizedNameIsEmptyDefaultNameViewModelGetCustomizedName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, viewModelGetOtpDataLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.otpCode, viewModelGetCode);
            this.progressBar.setProgress(viewModelGetProgress);
            // setBackgroundTintList exists from API 21, so on older devices brandText keeps its
            // background untinted.
            if (getBuildSdkInt() >= 21) {
                this.brandText.setBackgroundTintList(viewModelGetBackgroundColorGetRootGetContextConvertColorToColorStateList);
            }
        }
        if ((dirtyFlags & 0x90L) != 0) {
            // The avatar background follows actionBackgroundDrawable only, bit 0x10, independent
            // of the viewModel.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.avatar, actionBackgroundDrawable);
        }
        if ((dirtyFlags & 0x8cL) != 0) {
            this.dragHandle.setVisibility(isActionModeViewInvisibleViewVisible);
        }
        if ((dirtyFlags & 0x88L) != 0) {
            this.editAvatar.setVisibility(viewModelIsActionModeViewInvisibleViewVisible);
            this.mboundView11.setVisibility(viewModelIsActionModeViewInvisibleViewVisible);
        }
        if ((dirtyFlags & 0x82L) != 0 && getBuildSdkInt() >= 11) {
            this.mboundView0.setAlpha(viewModelIsSelectedFloat0p7Float1Float);
            this.mboundView1.setAlpha(viewModelIsSelectedFloat0p7Float1Float);
        }
        if ((dirtyFlags & 0x81L) != 0 && getBuildSdkInt() >= 23) {
            // View.setForeground exists from API 23, so on older devices the foreground drawable
            // is not applied.
            this.mboundView1.setForeground(foregroundDrawable);
        }
        if ((dirtyFlags & 0xa8L) != 0) {
            // Group mboundView12 is shown in exactly the cases where otpCode and progressBar are
            // hidden, and hidden where they are shown.
            this.mboundView12.setVisibility(viewModelIsOtpHideViewVisibleViewInvisible);
            this.otpCode.setVisibility(viewVisibleViewInvisible);
            this.progressBar.setVisibility(viewVisibleViewInvisible);
        }
        // stateColorRes is passed directly as a color value to setTextColor and the progress tint.
        // A null value unboxes to 0 for both.
        if ((dirtyFlags & 0xc0L) != 0) {
            this.otpCode.setTextColor(stateColorResSafeUnbox);
            if (getBuildSdkInt() >= 21) {
                this.progressBar.setProgressTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(stateColorResSafeUnbox));
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): foregroundDrawable
        flag 1 (0x2L): isSelected
        flag 2 (0x4L): isDragDisabled
        flag 3 (0x8L): isActionMode
        flag 4 (0x10L): actionBackgroundDrawable
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): stateColorRes
        flag 7 (0x80L): null
    flag mapping end*/
}
