/*
 * Implements the account-type item binding with a bit mask that records which of the four values
 * changed, so a rebind writes only the affected views. Each setter stores its value, sets its bit
 * under the object lock, announces the property and requests a rebind. executeBindings then reads
 * and clears the mask in one locked step and applies each value whose own bit, or the full-refresh
 * bit 0x10, is set. The constructor finds the views in the inflated root and calls invalidateAll,
 * so the first rebind fills every view.
 */
package com.zalvono.securesignin.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public class ItemAccountTypeBindingImpl extends ItemAccountTypeBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Slots 4 to 6 are views found by id that take no bound value; slots 0 to 3 hold the root and
   * the three views that executeBindings writes.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.item, 4);
    sViewsWithIds.put(R.id.brand_right_space, 5);
    sViewsWithIds.put(R.id.divider, 6);
  }
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ItemAccountTypeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills a 7-slot array, one entry per view this binding knows, and uses
    // sViewsWithIds to place slots 4 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ItemAccountTypeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[1]
        , (android.view.View) bindings[5]
        , (android.view.View) bindings[6]
        , (android.widget.TextView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        );
    // These views were found through their tags, which are cleared once the references are held.
    this.account.setTag(null);
    this.avatar.setTag(null);
    this.hostname.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Replaces the all-ones starting mask with just 0x10, which every mask in executeBindings
    // includes.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Any set bit means a value has changed since the last executeBindings.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns false for an id this layout does not bind, so the caller can tell that the variable
    // was ignored; a value of the wrong type makes the cast throw ClassCastException.
    boolean variableSet = true;
    // Each id here is the same one the matching setter passes to notifyPropertyChanged.
    if (9 == variableId) {
      setIconBackground((Integer) variable);
    }
    else if (2 == variableId) {
      setAccountTypeDesc((String) variable);
    }
    else if (1 == variableId) {
      setAccountType((String) variable);
    }
    else if (10 == variableId) {
      setIconDrawable((Drawable) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setIconBackground(@Nullable Integer IconBackground) {
    this.mIconBackground = IconBackground;
    synchronized(this) {
      // Setting the bit under the lock keeps it from being lost if executeBindings is clearing the
      // mask at the same moment.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(9);
    super.requestRebind();
  }

  @Override
  public void setAccountTypeDesc(@Nullable String AccountTypeDesc) {
    this.mAccountTypeDesc = AccountTypeDesc;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setAccountType(@Nullable String AccountType) {
    this.mAccountType = AccountType;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setIconDrawable(@Nullable Drawable IconDrawable) {
    this.mIconDrawable = IconDrawable;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and zeroing the mask together means a setter that runs after this point marks its
      // bit for the next pass instead of having it dropped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Integer iconBackground = mIconBackground;
    String accountTypeDesc = mAccountTypeDesc;
    String accountType = mAccountType;
    Drawable iconDrawable = mIconDrawable;

    // Each mask pairs one value's bit with 0x10. After only setAccountType the flags are 0x4, so
    // flag_1 is 0x4 and only hostname is written; after invalidateAll the flags are 0x10, and all
    // four blocks run.
    long flag_0 = dirtyFlags & 0x11L;

    long flag_1 = dirtyFlags & 0x14L;
    long flag_2 = dirtyFlags & 0x18L;

    long flag_3 = dirtyFlags & 0x12L;
    if (flag_3 != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.account, accountTypeDesc);
    }
    // setBackgroundTintList exists only from API 21, so older devices skip the tint.
    if ((flag_0 != 0) && (getBuildSdkInt() >= 21)) {
      this.avatar.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(androidx.databinding.ViewDataBinding.safeUnbox(iconBackground)));
    }
    if (flag_2 != 0) {
      androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.avatar, iconDrawable);
    }
    if (flag_1 != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hostname, accountType);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With zero local fields, no observable object is watched, so there is never a change to
    // handle.
    return false;
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): iconBackground
      flag 1 (0x2L): accountTypeDesc
      flag 2 (0x4L): accountType
      flag 3 (0x8L): iconDrawable
      flag 4 (0x10L): null
    flag mapping end*/
}
