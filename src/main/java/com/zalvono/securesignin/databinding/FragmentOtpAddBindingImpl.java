/*
 * Binds the OTP add form to an OtpAddViewModel in both directions. Four ObservableFields of the
 * model (account, isProcessing, secret and errorMessage) sit in observer slots 0 to 3, and a
 * change in one raises bit 0x1, 0x2, 0x4 or 0x8. setViewModel raises 0x10 and invalidateAll raises
 * 0x20; executeBindings then re-reads only the fields whose mask matches. The processing value
 * disables the inputs and the add button, and swaps the error text for the progress bar. In the
 * other direction, text watchers installed on the full pass copy edits in the account, secret and
 * error views back into the matching fields through three InverseBindingListeners.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public class FragmentOtpAddBindingImpl extends FragmentOtpAddBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no includes. The two TextInputLayouts are found by id and placed at slots 6
        // and 7, after the six tagged views at slots 0 to 5.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.account_layout, 6);
        sViewsWithIds.put(R.id.secret_layout, 7);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    @NonNull
    private final android.widget.ProgressBar mboundView5;

    public FragmentOtpAddBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the total number of slots, 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentOtpAddBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast order is 1 account, 6 account layout, 4 add button, 3 error text, 2 secret and
        // 7 secret layout. The root at 0 and the ProgressBar at 5 are kept privately below.
        super(bindingComponent, root, 4
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            );
        // Clears the tags mapBindings used to find views. The layouts at 6 and 7 were found by id
        // and are not touched.
        this.account.setTag(null);
        this.addBtn.setTag(null);
        this.errorMessage.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.ProgressBar) bindings[5];
        this.mboundView5.setTag(null);
        this.secret.setTag(null);
        setRootTag(root);
        // The first pass sets the initial values and installs the text watchers, because 0x20 is
        // in every mask.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with 0x20; there are no included bindings to invalidate here.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending only while a flag is set, since there are no included bindings to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 21 is handled; any other id returns false and changes nothing.
        if (21 == variableId) {
            setViewModel((com.zalvono.securesignin.ui.otp.OtpAddViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.otp.OtpAddViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // For example, 0x10 matches 0x31, 0x32, 0x34 and 0x38, so every field is re-read from
            // the new model. 0x10 & 0x20 = 0, so the text watchers stay as installed.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot ids match those passed to updateRegistration in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAccount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsProcessing((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelSecret((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelErrorMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAccount(androidx.databinding.ObservableField<java.lang.String> ViewModelAccount, int fieldId) {
        // A change to the field's value arrives as BR._all; any other field id is ignored.
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsProcessing(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsProcessing, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    // Bit 0x2 is picked up through mask 0x32, which drives the enabled and
                    // visibility states.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSecret(androidx.databinding.ObservableField<java.lang.String> ViewModelSecret, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    // Bit 0x4 is picked up through mask 0x34, which rewrites the secret text.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelErrorMessage(androidx.databinding.ObservableField<java.lang.String> ViewModelErrorMessage, int fieldId) {
        if (fieldId == com.zalvono.securesignin.BR._all) {
            synchronized(this) {
                    // Bit 0x8 is picked up through mask 0x38, which rewrites the error text.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means flags raised mid-pass schedule another
            // pass instead of being cleared by this one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelIsProcessingGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelAccount = null;
        boolean viewModelIsProcessingGetBoolean1 = false;
        androidx.databinding.ObservableField<java.lang.String> viewModelErrorMessage = null;
        java.lang.String viewModelErrorMessageGet = null;
        com.zalvono.securesignin.ui.otp.OtpAddViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelSecret = null;
        java.lang.String viewModelAccountGet = null;
        boolean viewModelIsProcessingGetBoolean0 = false;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsProcessing = null;
        java.lang.String viewModelSecretGet = null;

        // 0x3f covers all six bits, so any raised flag enters the read phase.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    // A null model leaves the field null, so updateRegistration drops any old
                    // observer at slot 0 and the account text is set to null.
                    if (viewModel != null) {
                        // read viewModel.account
                        viewModelAccount = viewModel.getAccount();
                    }
                    // Registering on each pass moves the observer to the current model's field
                    // when the model is swapped.
                    updateRegistration(0, viewModelAccount);


                    if (viewModelAccount != null) {
                        // read viewModel.account.get()
                        viewModelAccountGet = viewModelAccount.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isProcessing
                        viewModelIsProcessing = viewModel.isProcessing();
                    }
                    updateRegistration(1, viewModelIsProcessing);


                    if (viewModelIsProcessing != null) {
                        // read viewModel.isProcessing.get()
                        viewModelIsProcessingGet = viewModelIsProcessing.get();
                    }


                    // safeUnbox maps a null Boolean to false, so an unset processing field counts
                    // as not processing and leaves the form enabled.
                    viewModelIsProcessingGetBoolean0 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsProcessingGet);


                    // read !viewModel.isProcessing.get()
                    viewModelIsProcessingGetBoolean1 = !viewModelIsProcessingGetBoolean0;
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.secret
                        viewModelSecret = viewModel.getSecret();
                    }
                    updateRegistration(2, viewModelSecret);


                    if (viewModelSecret != null) {
                        // read viewModel.secret.get()
                        viewModelSecretGet = viewModelSecret.get();
                    }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.errorMessage
                        viewModelErrorMessage = viewModel.getErrorMessage();
                    }
                    updateRegistration(3, viewModelErrorMessage);


                    if (viewModelErrorMessage != null) {
                        // read viewModel.errorMessage.get()
                        viewModelErrorMessageGet = viewModelErrorMessage.get();
                    }
            }
        }
        // Uses the same mask as the read block, so both booleans hold this pass's values. For
        // example, processing true disables account, secret and the button, hides the error text
        // and shows the progress bar.
        if ((dirtyFlags & 0x32L) != 0) {

            this.account.setEnabled(viewModelIsProcessingGetBoolean1);
            this.addBtn.setEnabled(viewModelIsProcessingGetBoolean1);
            com.zalvono.securesignin.ui.CommonBindingUtil.isVisible(this.errorMessage, viewModelIsProcessingGetBoolean1);
            com.zalvono.securesignin.ui.CommonBindingUtil.isVisible(this.mboundView5, viewModelIsProcessingGetBoolean0);
            this.secret.setEnabled(viewModelIsProcessingGetBoolean1);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // setText returns early when the text already matches. A value that just came from
            // this view's own watcher therefore does not reset the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.account, viewModelAccountGet);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // The watchers are installed only on a 0x20 pass. The last argument is the listener
            // that copies the view's text back into the model.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.account, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, accountandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.errorMessage, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, errorMessageandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.secret, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, secretandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.errorMessage, viewModelErrorMessageGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secret, viewModelSecretGet);
        }
    }
    /**
     * Copies the account view's text into viewModel.account. That set notifies slot 0, so the
     * following pass writes the same text back, which setText ignores. Field initializers like
     * this run before the constructor body, so the listener exists by the first pass.
     */
    private androidx.databinding.InverseBindingListener accountandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.account.get()
            //         is viewModel.account.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(account);
            // localize variables for thread safety
            com.zalvono.securesignin.ui.otp.OtpAddViewModel viewModel = mViewModel;
            androidx.databinding.ObservableField<java.lang.String> viewModelAccount = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // With no model, or a model without an account field, the edit is dropped and stored
            // nowhere else.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // read viewModel.account
                viewModelAccount = viewModel.getAccount();
                if (viewModelAccount != null) {
                    // read viewModel.account.set((java.lang.String) callbackArg_0)
                    viewModelAccount.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies the error text view's content into viewModel.errorMessage, which notifies slot 3 and
     * raises bit 0x8.
     */
    private androidx.databinding.InverseBindingListener errorMessageandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.errorMessage.get()
            //         is viewModel.errorMessage.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(errorMessage);
            // localize variables for thread safety
            androidx.databinding.ObservableField<java.lang.String> viewModelErrorMessage = null;
            com.zalvono.securesignin.ui.otp.OtpAddViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            // A null model or null field means the text change is ignored.
            if (viewModelJavaLangObjectNull) {


                // read viewModel.errorMessage
                viewModelErrorMessage = viewModel.getErrorMessage();
                if (viewModelErrorMessage != null) {
                    // read viewModel.errorMessage.set((java.lang.String) callbackArg_0)
                    viewModelErrorMessage.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies the secret view's text into viewModel.secret, which notifies slot 2 and raises bit
     * 0x4.
     */
    private androidx.databinding.InverseBindingListener secretandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.secret.get()
            //         is viewModel.secret.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(secret);
            // localize variables for thread safety
            com.zalvono.securesignin.ui.otp.OtpAddViewModel viewModel = mViewModel;
            androidx.databinding.ObservableField<java.lang.String> viewModelSecret = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // read viewModel.secret
                viewModelSecret = viewModel.getSecret();
                if (viewModelSecret != null) {
                    // read viewModel.secret.set((java.lang.String) callbackArg_0)
                    viewModelSecret.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.account
        flag 1 (0x2L): viewModel.isProcessing
        flag 2 (0x4L): viewModel.secret
        flag 3 (0x8L): viewModel.errorMessage
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
