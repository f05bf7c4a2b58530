/*
 * Binds the sign-in log detail screen: two view models feed a progress bar, four included info
 * rows and a set of visibility toggles. Setters and change callbacks only store values, OR bits
 * into mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under
 * the lock and recomputes only the groups whose mask matches. Bit 0x400 stands for a full refresh
 * and is part of every group mask, so invalidateAll, which the constructor calls, makes the first
 * pass compute everything. The included rows are invalidated, given the lifecycle owner and
 * executed together with this binding.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.zalvono.securesignin.R;
import com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel;
import com.zalvono.securesignin.ui.loginlog.LoginLogDetailViewModel;
import com.zalvono.securesignin.ui.loginlog.LoginLogItem;

/**
 * Local field slots 0 to 6 map to dirty bits 0x1 to 0x40 in onFieldChange; 0x80 and 0x200 mark the
 * two view model variables, and 0x400 a full refresh.
 */
public class ActivityLoginLogDetailBindingImpl extends ActivityLoginLogDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout is mapped into 24 binding slots; container slot 1 includes the same info row
        // layout four times, placed in slots 12 to 15.
        sIncludes = new ViewDataBinding.IncludedLayouts(24);
        sIncludes.setIncludes(1, 
            new String[] {"item_login_log_detail_info", "item_login_log_detail_info", "item_login_log_detail_info", "item_login_log_detail_info"},
            new int[] {12, 13, 14, 15},
            new int[] {com.zalvono.securesignin.R.layout.item_login_log_detail_info,
                com.zalvono.securesignin.R.layout.item_login_log_detail_info,
                com.zalvono.securesignin.R.layout.item_login_log_detail_info,
                com.zalvono.securesignin.R.layout.item_login_log_detail_info});
        // Views that have ids but no binding expression get slots 16 to 23, after the bound views
        // and the included rows.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zalvono.securesignin.R.id.title, 16);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.desc, 17);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.confirm_buttons, 18);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.btn_validate_login, 19);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.divider_top, 20);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.btn_change_password, 21);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.time_barrier, 22);
        sViewsWithIds.put(com.zalvono.securesignin.R.id.mapGroup, 23);
    }
    // views
    @NonNull
    private final ProgressBar progressBar;

    public ActivityLoginLogDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills the 24-element array that the private
        // constructor then casts into fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ActivityLoginLogDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 7 reserves one observable slot for each case in onFieldChange, 0 to 6.
        super(bindingComponent, root, 7
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[19]
            , (androidx.constraintlayout.widget.Group) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[18]
            , (android.view.View) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[17]
            , (com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding) bindings[15]
            , (android.view.View) bindings[20]
            , (com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding) bindings[13]
            , (com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding) bindings[12]
            , (androidx.fragment.app.FragmentContainerView) bindings[2]
            , (androidx.constraintlayout.widget.Group) bindings[23]
            , (com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding) bindings[14]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.Barrier) bindings[22]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.Group) bindings[10]
            );
        // Clears the tags that mapping used to find the bound views, since the fields now hold the
        // references.
        this.changePasswordGroup.setTag(null);
        this.changed.setTag(null);
        this.confirmButtonsMargin.setTag(null);
        this.container.setTag(null);
        // Links each included row to this binding as its container.
        setContainedBinding(this.device);
        setContainedBinding(this.ip);
        setContainedBinding(this.location);
        this.map.setTag(null);
        // The progress bar is held only in this private field, and only the isProcessing group
        // changes it.
        this.progressBar = (ProgressBar) bindings[11];
        this.progressBar.setTag(null);
        setContainedBinding(this.protocol);
        this.question.setTag(null);
        this.scrollView.setTag(null);
        this.time.setTag(null);
        this.transparentImage.setTag(null);
        this.tutorial.setTag(null);
        this.unrecognizedGroup.setTag(null);
        setRootTag(root);
        // Starts with a full refresh so that the first executeBindings fills every view.
        invalidateAll();
    }

    /**
     * Overwrites the flags rather than ORing into them: 0x400 alone passes every group test
     * (0x482, 0x648, 0x608, 0x640 and 0x400), so other bits add nothing. The rows are invalidated
     * too, then one rebind is scheduled.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x400L;
        }
        location.invalidateAll();
        ip.invalidateAll();
        protocol.invalidateAll();
        device.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if this binding or any of the four rows still has dirty bits; the rows
     * are checked because values pushed from here are rendered by their own pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (location.hasPendingBindings()) {
            return true;
        }
        if (ip.hasPendingBindings()) {
            return true;
        }
        if (protocol.hasPendingBindings()) {
            return true;
        }
        if (device.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for an id this layout does not declare, so callers can tell the value was
     * ignored; a value of the wrong type for a known id throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (18 == variableId) {
            setSuspiciousSignInViewModel((com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel) variable);
        }
        else if (3 == variableId) {
            setActionBackgroundDrawable((android.graphics.drawable.Drawable) variable);
        }
        else if (21 == variableId) {
            setViewModel((com.zalvono.securesignin.ui.loginlog.LoginLogDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x80 is in the 0x482 mask, so the next pass reads the new model's isProcessing field and
     * re-registers on it.
     */
    @Override
    public void setSuspiciousSignInViewModel(@Nullable com.zalvono.securesignin.suspicioussignin.SuspiciousSignInViewModel SuspiciousSignInViewModel) {
        this.mSuspiciousSignInViewModel = SuspiciousSignInViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    
    @Override
    public void setActionBackgroundDrawable(@Nullable android.graphics.drawable.Drawable ActionBackgroundDrawable) {
        this.mActionBackgroundDrawable = ActionBackgroundDrawable;
    }
    
    /**
     * Bit 0x200 is in the 0x648, 0x608 and 0x640 masks, so a new model reloads the sign-in item,
     * the city and every visibility derived from them.
     */
    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.loginlog.LoginLogDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    /**
     * The LiveData registrations made in executeBindings observe through this owner; handing it to
     * the rows keeps their observation on the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.location.setLifecycleOwner(lifecycleOwner);
        this.ip.setLifecycleOwner(lifecycleOwner);
        this.protocol.setLifecycleOwner(lifecycleOwner);
        this.device.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Each local field id matches the slot given to updateRegistration or
     * updateLiveDataRegistration; true tells the caller a rebind is needed, false means the change
     * is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIp((com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding) object, fieldId);
            case 1 :
                return onChangeSuspiciousSignInViewModelIsProcessing((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeDevice((com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding) object, fieldId);
            case 3 :
                return onChangeViewModelLoginLogItem((androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.ui.loginlog.LoginLogItem>) object, fieldId);
            case 4 :
                return onChangeLocation((com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding) object, fieldId);
            case 5 :
                return onChangeProtocol((com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding) object, fieldId);
            case 6 :
                return onChangeViewModelCity((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change reported for the whole observed object, marks the bit; a change
     * reported for a single property returns false.
     */
    private boolean onChangeIp(com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding ip, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * A flip of isProcessing sets 0x2, which through the 0x482 mask reruns only the progress bar
     * step.
     */
    private boolean onChangeSuspiciousSignInViewModelIsProcessing(androidx.databinding.ObservableField<java.lang.Boolean> SuspiciousSignInViewModelIsProcessing, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDevice(com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding device, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * A new sign-in item value sets 0x8, part of 0x608 and 0x648, so every item-driven text and
     * visibility is recomputed.
     */
    private boolean onChangeViewModelLoginLogItem(androidx.lifecycle.MutableLiveData<com.zalvono.securesignin.ui.loginlog.LoginLogItem> ViewModelLoginLogItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLocation(com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding location, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProtocol(com.zalvono.securesignin.databinding.ItemLoginLogDetailInfoBinding protocol, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * A new city value sets 0x40, part of 0x640, which redoes only the location row.
     */
    private boolean onChangeViewModelCity(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCity, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Locals start at the defaults used when a model or value is null; each block fills in only
     * its own outputs.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change arriving while views are
        // being set marks fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SuspiciousSignInViewModel suspiciousSignInViewModel = mSuspiciousSignInViewModel;
        LoginLogDetailViewModel viewModel = mViewModel;
        int progressBarVisibility = 0;
        String viewModelLoginLogItemDevice = null;
        String viewModelLoginLogItemProtocol = null;
        String viewModelLoginLogItemIp = null;
        String timeString = null;
        boolean viewModelLoginLogItemIsConfirmed = false;
        boolean viewModelLoginLogItemIsBetterToChangePassword = false;
        boolean notAbnormal = false;
        int mapVisibility = 0;
        int deviceVisibility = 0;
        int changedVisibility = 0;
        int unrecognizedGroupVisibility = 0;
        String viewModelCityValue = null;
        int locationVisibility = 0;
        boolean isSupportChangePassword = false;
        boolean notSupportChangePassword = false;
        boolean showConfirmButtons = false;
        int confirmButtonsMarginVisibility = 0;
        int questionVisibility = 0;
        int changePasswordGroupVisibility = 0;
        int tutorialVisibility = 0;

        // Runs when isProcessing changed, the suspicious sign-in model was replaced, or on a full
        // refresh.
        if ((dirtyFlags & 0x482L) != 0) {
            ObservableField<Boolean> suspiciousSignInViewModelIsProcessing = null;
            if (suspiciousSignInViewModel != null) {
                // read suspiciousSignInViewModel.isProcessing()
                suspiciousSignInViewModelIsProcessing = suspiciousSignInViewModel.isProcessing();
            }
            // Registers slot 1 on the current field so its later changes come back through
            // onFieldChange case 1.
            updateRegistration(1, suspiciousSignInViewModelIsProcessing);

            // read suspiciousSignInViewModel.isProcessing().get()
            boolean isProcessing = ViewDataBinding.safeUnbox(
                    suspiciousSignInViewModelIsProcessing != null ? suspiciousSignInViewModelIsProcessing.get() : null);
            if((dirtyFlags & 0x482L) != 0) {
                if(isProcessing) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }

            // safeUnbox turns a missing model or a null value into false, so the bar stays GONE
            // until processing is reported true.
            progressBarVisibility = isProcessing ? View.VISIBLE : View.GONE;
        }
        // The outer mask 0x648 covers both the item case (0x608) and the city case (0x640), each
        // tested again below.
        if ((dirtyFlags & 0x648L) != 0) {
            if ((dirtyFlags & 0x608L) != 0) {
                MutableLiveData<LoginLogItem> viewModelLoginLogItem = null;
                if (viewModel != null) {
                    // read viewModel.loginLogItem
                    viewModelLoginLogItem = viewModel.getLoginLogItem();
                }
                // Registers slot 3 on the item LiveData; with a null model the item stays null.
                updateLiveDataRegistration(3, viewModelLoginLogItem);

                // read viewModel.loginLogItem.getValue()
                LoginLogItem loginLogItem = viewModelLoginLogItem != null ? viewModelLoginLogItem.getValue() : null;

                // With no item, every flag stays false: map GONE, device row VISIBLE, changed
                // GONE, unrecognized group GONE, and later the question VISIBLE, because a missing
                // item counts as normal and unconfirmed.
                boolean abnormal = false;
                boolean deviceEmpty = false;
                if (loginLogItem != null) {
                    viewModelLoginLogItemDevice = loginLogItem.getDevice();
                    abnormal = loginLogItem.isAbnormal();
                    viewModelLoginLogItemProtocol = loginLogItem.getProtocol();
                    deviceEmpty = loginLogItem.isDeviceEmpty();
                    timeString = loginLogItem.getTimeString();
                    viewModelLoginLogItemIsConfirmed = loginLogItem.isConfirmed();
                    viewModelLoginLogItemIp = loginLogItem.getSrcIp();
                    viewModelLoginLogItemIsBetterToChangePassword = loginLogItem.isBetterToChangePassword();
                }
                // These bits record which branch each flag took; later steps test 0x40000 (a
                // normal sign-in) and 0x10100000 or 0x10000000 (a password change advised) to
                // decide whether to read more values.
                if((dirtyFlags & 0x608L) != 0) {
                    if(abnormal) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                if((dirtyFlags & 0x608L) != 0) {
                    if(deviceEmpty) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
                if((dirtyFlags & 0x608L) != 0) {
                    if(viewModelLoginLogItemIsConfirmed) {
                            dirtyFlags |= 0x1000000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000000L;
                    }
                }
                if((dirtyFlags & 0x608L) != 0) {
                    if(viewModelLoginLogItemIsBetterToChangePassword) {
                            // 0x50100000 contains both 0x10100000 and 0x10000000, so
                            // isSupportChangePassword is read and negated only when a change is
                            // advised.
                            dirtyFlags |= 0x50100000L;
                    }
                    else {
                            dirtyFlags |= 0x28080000L;
                    }
                }

                // The map and the transparent image share this visibility; both are shown only for
                // an abnormal sign-in.
                mapVisibility = abnormal ? View.VISIBLE : View.GONE;
                notAbnormal = !abnormal;
                deviceVisibility = deviceEmpty ? View.GONE : View.VISIBLE;
                changedVisibility = viewModelLoginLogItemIsConfirmed ? View.VISIBLE : View.GONE;
                unrecognizedGroupVisibility = viewModelLoginLogItemIsBetterToChangePassword ? View.VISIBLE : View.GONE;
                // 0x40000 marks a normal sign-in; only then is the confirmed flag used to decide
                // on the confirm buttons.
                if((dirtyFlags & 0x608L) != 0) {
                    if(notAbnormal) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
            }
            if((dirtyFlags & 0x640L) != 0) {
                MutableLiveData<String> viewModelCity = null;
                if (viewModel != null) {
                    // read viewModel.city
                    viewModelCity = viewModel.getCity();
                }
                // Registers slot 6 on the city LiveData so new city values reach onFieldChange
                // case 6.
                updateLiveDataRegistration(6, viewModelCity);

                // read viewModel.city.getValue()
                viewModelCityValue = viewModelCity != null ? viewModelCity.getValue() : null;

                // A null city counts as not empty, so the location row stays VISIBLE with a null
                // value; only an empty string hides it.
                boolean isCityEmpty = false;
                if (viewModelCityValue != null) {
                    // read viewModel.city.getValue().isEmpty()
                    isCityEmpty = viewModelCityValue.isEmpty();
                }
                if((dirtyFlags & 0x640L) != 0) {
                    if(isCityEmpty) {
                            dirtyFlags |= 0x400000000L;
                    }
                    else {
                            dirtyFlags |= 0x200000000L;
                    }
                }

                locationVisibility = isCityEmpty ? View.GONE : View.VISIBLE;
            }
        }
        // These bits are set only when a password change is advised, so only then is the model
        // asked about change support; otherwise isSupportChangePassword stays false.
        if ((dirtyFlags & 0x10100000L) != 0) {
            if (viewModel != null) {
                // read LoginLogDetailViewModel.isSupportChangePassword
                isSupportChangePassword = viewModel.isSupportChangePassword();
            }
            if((dirtyFlags & 0x10000000L) != 0) {
                notSupportChangePassword = !isSupportChangePassword;
            }
        }
        // Reached only for a normal sign-in: the buttons are wanted when it is still unconfirmed.
        if ((dirtyFlags & 0x40000L) != 0) {
            showConfirmButtons = !viewModelLoginLogItemIsConfirmed;
        }
        if((dirtyFlags & 0x608L) != 0) {
            // confirm buttons only for a normal, unconfirmed sign-in; password actions only when a change is advised
            showConfirmButtons = notAbnormal ? showConfirmButtons : false;
            // Advised and supported gives the change password group VISIBLE and the tutorial GONE;
            // advised and unsupported shows the tutorial instead; not advised hides both.
            boolean showChangePassword = viewModelLoginLogItemIsBetterToChangePassword ? isSupportChangePassword : false;
            boolean showTutorial = viewModelLoginLogItemIsBetterToChangePassword ? notSupportChangePassword : false;
            if((dirtyFlags & 0x608L) != 0) {
                if(showConfirmButtons) {
                        dirtyFlags |= 0x410000L;
                }
                else {
                        dirtyFlags |= 0x208000L;
                }
            }
            if((dirtyFlags & 0x608L) != 0) {
                if(showChangePassword) {
                        dirtyFlags |= 0x100000000L;
                }
                else {
                        dirtyFlags |= 0x80000000L;
                }
            }
            if((dirtyFlags & 0x608L) != 0) {
                if(showTutorial) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            // The margin view is the inverse of the question: abnormal false and confirmed false
            // give the question VISIBLE and the margin GONE, and either flag true swaps them.
            confirmButtonsMarginVisibility = showConfirmButtons ? View.GONE : View.VISIBLE;
            questionVisibility = showConfirmButtons ? View.VISIBLE : View.GONE;
            changePasswordGroupVisibility = showChangePassword ? View.VISIBLE : View.GONE;
            tutorialVisibility = showTutorial ? View.VISIBLE : View.GONE;
        }
        // Item-driven values are pushed together; the device row is both filled and shown or
        // hidden, while the ip and protocol rows only get their values here.
        if ((dirtyFlags & 0x608L) != 0) {
            this.changePasswordGroup.setVisibility(changePasswordGroupVisibility);
            this.changed.setVisibility(changedVisibility);
            this.confirmButtonsMargin.setVisibility(confirmButtonsMarginVisibility);
            this.device.getRoot().setVisibility(deviceVisibility);
            this.device.setValue(viewModelLoginLogItemDevice);
            this.ip.setValue(viewModelLoginLogItemIp);
            this.map.setVisibility(mapVisibility);
            this.protocol.setValue(viewModelLoginLogItemProtocol);
            this.question.setVisibility(questionVisibility);
            TextViewBindingAdapter.setText(this.time, timeString);
            this.transparentImage.setVisibility(mapVisibility);
            this.tutorial.setVisibility(tutorialVisibility);
            this.unrecognizedGroup.setVisibility(unrecognizedGroupVisibility);
        }
        // The labels are fixed string resources, so they are set only on a full refresh.
        if ((dirtyFlags & 0x400L) != 0) {
            this.device.setLabel(getRoot().getResources().getString(R.string.common_device));
            this.ip.setLabel(getRoot().getResources().getString(R.string.common_ip));
            this.location.setLabel(getRoot().getResources().getString(R.string.common_location));
            this.protocol.setLabel(getRoot().getResources().getString(R.string.common_protocol));
        }
        // The location row gets the city and its visibility together.
        if ((dirtyFlags & 0x640L) != 0) {
            this.location.setValue(viewModelCityValue);
            this.location.getRoot().setVisibility(locationVisibility);
        }
        if ((dirtyFlags & 0x482L) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
        }
        // Runs the rows' own pending bindings now, after their values and labels were set, so they
        // update in the same pass as this layout.
        executeBindingsOn(this.location);
        executeBindingsOn(this.ip);
        executeBindingsOn(this.protocol);
        executeBindingsOn(this.device);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffff;
}
