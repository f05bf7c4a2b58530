/*
 * Concrete binding that keeps the sign-in views in step with a SignInViewModel in both directions.
 * Five observable fields of the view model (account, isProcessing, errorMessage, address,
 * password) are registered in slots 0 to 4. A change in any of them, a new view model, or
 * invalidateAll sets a bit in mDirtyFlags and requests a rebind, and executeBindings then
 * refreshes only the views whose bits are set. Four InverseBindingListeners, installed as text
 * watchers on the first full pass, copy text from the views back into the matching fields. After
 * construction, mDirtyFlags is read and changed only inside synchronized(this).
 */
package com.zalvono.securesignin.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zalvono.securesignin.BR;
import com.zalvono.securesignin.ui.auth.SignInViewModel;

/**
 * Bits of mDirtyFlags: 0x1 account, 0x2 isProcessing, 0x4 errorMessage, 0x8 address, 0x10
 * password, 0x20 new view model, 0x40 full invalidation; 0x80 and 0x100 are derived only inside
 * executeBindings.
 */
public class FragmentSignInBindingImpl extends FragmentSignInBinding {

    /**
     * Passed to mapBindings as null, so no views are mapped through included layouts or an id
     * table.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    @NonNull
    private final android.widget.ProgressBar mboundView6;
    // listeners
    private InverseBindingListener accountandroidTextAttrChanged = new InverseBindingListener() {
        // Runs when the account view's text changes: it reads the current text and stores it in
        // viewModel.account. If no view model is set, or its account field is null, the text is
        // dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.account.get()
            //         is viewModel.account.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(account);
            // localize variables for thread safety
            // viewModel.account != null
            boolean viewModelAccountJavaLangObjectNull = false;
            // viewModel
            SignInViewModel viewModel = mViewModel;
            // viewModel.account
            androidx.databinding.ObservableField<java.lang.String> viewModelAccount = null;
            // viewModel.account != null
            viewModelAccountJavaLangObjectNull = (viewModel != null) ? true : false;
            // The same flag first tests the view model and is then reused to test its account
            // field; both must be non-null before set is called.
            if (viewModelAccountJavaLangObjectNull) {



                viewModelAccount = viewModel.getAccount();

                viewModelAccountJavaLangObjectNull = (viewModelAccount != null) ? true : false;
                if (viewModelAccountJavaLangObjectNull) {




                    // set notifies the binding through slot 0, which marks bit 0x1 and leads to a
                    // rebind that writes this same text back to the view.
                    viewModelAccount.set(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    private InverseBindingListener addressandroidTextAttrChanged = new InverseBindingListener() {
        // Same round trip for address: its text goes into viewModel.address only when both the
        // view model and that field exist.
        @Override
        public void onChange() {
            // Inverse of viewModel.address.get()
            //         is viewModel.address.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(address);
            // localize variables for thread safety
            // viewModel.address
            androidx.databinding.ObservableField<java.lang.String> viewModelAddress = null;
            // viewModel.address != null
            boolean viewModelAddressJavaLangObjectNull = false;
            // viewModel
            SignInViewModel viewModel = mViewModel;
            // viewModel.address != null
            viewModelAddressJavaLangObjectNull = (viewModel != null) ? true : false;
            if (viewModelAddressJavaLangObjectNull) {




                viewModelAddress = viewModel.getAddress();

                viewModelAddressJavaLangObjectNull = (viewModelAddress != null) ? true : false;
                if (viewModelAddressJavaLangObjectNull) {






                    // Reaches the binding through slot 3 and dirty bit 0x8.
                    viewModelAddress.set(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    private InverseBindingListener errorMessageandroidTextAttrChanged = new InverseBindingListener() {
        // errorMessage is a plain TextView, yet it still writes back: any change to its text is
        // copied into viewModel.errorMessage under the same two null checks.
        @Override
        public void onChange() {
            // Inverse of viewModel.errorMessage.get()
            //         is viewModel.errorMessage.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(errorMessage);
            // localize variables for thread safety
            // viewModel.errorMessage != null
            boolean viewModelErrorMessageJavaLangObjectNull = false;
            // viewModel.errorMessage
            androidx.databinding.ObservableField<java.lang.String> viewModelErrorMessage = null;
            // viewModel
            SignInViewModel viewModel = mViewModel;
            // viewModel.errorMessage != null
            viewModelErrorMessageJavaLangObjectNull = (viewModel != null) ? true : false;
            if (viewModelErrorMessageJavaLangObjectNull) {




                viewModelErrorMessage = viewModel.getErrorMessage();

                viewModelErrorMessageJavaLangObjectNull = (viewModelErrorMessage != null) ? true : false;
                if (viewModelErrorMessageJavaLangObjectNull) {






                    // Reaches the binding through slot 2 and dirty bit 0x4.
                    viewModelErrorMessage.set(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    private InverseBindingListener passwordandroidTextAttrChanged = new InverseBindingListener() {
        // Password text goes into viewModel.password under the same two null checks.
        @Override
        public void onChange() {
            // Inverse of viewModel.password.get()
            //         is viewModel.password.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(password);
            // localize variables for thread safety
            // viewModel
            SignInViewModel viewModel = mViewModel;
            // viewModel.password
            androidx.databinding.ObservableField<java.lang.String> viewModelPassword = null;
            // viewModel.password != null
            boolean viewModelPasswordJavaLangObjectNull = false;
            // viewModel.password != null
            viewModelPasswordJavaLangObjectNull = (viewModel != null) ? true : false;
            if (viewModelPasswordJavaLangObjectNull) {




                viewModelPassword = viewModel.getPassword();

                viewModelPasswordJavaLangObjectNull = (viewModelPassword != null) ? true : false;
                if (viewModelPasswordJavaLangObjectNull) {






                    // Reaches the binding through slot 4 and dirty bit 0x10.
                    viewModelPassword.set(((java.lang.String) callbackArg_0));
                }
            }
        }
    };
    // General Methods
    private long mDirtyFlags = -1L;

    /**
     * mapBindings collects the layout's seven views (indexes 0 to 6) into the array that the
     * private constructor unpacks.
     */
    public FragmentSignInBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentSignInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five local fields, one per observable slot used in executeBindings; the base class gets
        // account from index 2, address from 1, errorMessage from 4, password from 3 and signIn
        // from 5.
        super(bindingComponent, root, 5
                , (com.google.android.material.textfield.TextInputEditText) bindings[2]
                , (com.google.android.material.textfield.TextInputEditText) bindings[1]
                , (android.widget.TextView) bindings[4]
                , (com.google.android.material.textfield.TextInputEditText) bindings[3]
                , (android.widget.TextView) bindings[5]
                );
        // Tags are cleared once the views are captured, and the root gets the binding's own tag
        // through setRootTag.
        this.account.setTag(null);
        this.address.setTag(null);
        this.errorMessage.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (android.widget.ProgressBar) bindings[6];
        this.mboundView6.setTag(null);
        this.password.setTag(null);
        this.signIn.setTag(null);
        setRootTag(root);
        // Sets bit 0x40 and requests a rebind, so the first executeBindings updates every view and
        // installs the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment replaces the -1 start value; 0x40 alone is enough because every
            // mask tested in executeBindings contains 0x40, so every group runs.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the -1 start value before invalidateAll
            // replaces it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 5 is accepted, the same id setViewModel passes to notifyPropertyChanged. A
        // non-null object that is not a SignInViewModel fails the cast with ClassCastException,
        // and any other id leaves the binding untouched and returns false.
        boolean variableSet = true;
        if (5 == variableId) {
            setViewModel((com.zalvono.securesignin.ui.auth.SignInViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.auth.SignInViewModel ViewModel) {
        // Bit 0x20 is in every group mask, so the next pass re-reads and re-registers all five
        // fields from the new view model; with null, each read yields null text and isProcessing
        // false.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 account, 1 isProcessing, 2
        // errorMessage, 3 address, 4 password. Returning true marks the binding for a rebind; an
        // unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAccount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsProcessing((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelErrorMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelAddress((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAccount(androidx.databinding.ObservableField<java.lang.String> ViewModelAccount, int fieldId) {
        // Only a whole-object notification (BR._all) sets bit 0x1; notifications with any other
        // field id are ignored and return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsProcessing(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsProcessing, int fieldId) {
        // Bit 0x2 feeds the enabled states and the visibility of the error text and progress bar.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelErrorMessage(androidx.databinding.ObservableField<java.lang.String> ViewModelErrorMessage, int fieldId) {
        // Bit 0x4 refreshes only the error text.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAddress(androidx.databinding.ObservableField<java.lang.String> ViewModelAddress, int fieldId) {
        // Bit 0x8 refreshes only the address text.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(androidx.databinding.ObservableField<java.lang.String> ViewModelPassword, int fieldId) {
        // Bit 0x10 refreshes only the password text.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are taken and cleared in one locked step, so a change that arrives while views are
        // being updated sets fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelAccountGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelAddress = null;
        java.lang.String viewModelErrorMessageGet = null;
        java.lang.String viewModelAddressGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelAccount = null;
        java.lang.String viewModelAccountJavaLangStringNull = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelErrorMessage = null;
        java.lang.String viewModelAddressJavaLangStringNull = null;
        java.lang.String viewModelPasswordJavaLangStringNull = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsProcessing1 = null;
        // The view model is read once into a local, so every branch of this pass uses the same
        // object.
        com.zalvono.securesignin.ui.auth.SignInViewModel viewModel = mViewModel;
        boolean viewModelIsReAuthenticating = false;
        boolean viewModelIsProcessingGetBoolean = false;
        boolean viewModelIsProcessingGetBooleanInv = false;
        boolean viewModelInputEnabled = false;
        java.lang.String viewModelErrorMessageJavaLangStringNull = null;
        java.lang.Boolean viewModelIsProcessingGet1 = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelPassword1 = null;
        java.lang.String viewModelPasswordGet = null;

        // 0x7f covers the seven bits that need reads from the view model; when none is set, all
        // reads are skipped.
        if ((dirtyFlags & 0x7fL) != 0) {

                // 0x61 means full invalidation, new view model, or account change.
                if ((dirtyFlags & 0x61L) != 0) {

                        // read viewModel.account
                        viewModelAccount = (viewModel != null) ? viewModel.getAccount() : null;

                        // Slot 0 now follows this field, or nothing when it is null, so later
                        // changes to it reach onFieldChange case 0.
                        updateRegistration(0, viewModelAccount);


                        if (viewModelAccount != null) {
                            // read viewModel.account.get()
                            viewModelAccountGet = viewModelAccount.get();
                        }
                        // read viewModel.account.get()
                        viewModelAccountJavaLangStringNull = viewModelAccountGet;
                }
                // 0x62 means full invalidation, new view model, or isProcessing change.
                if ((dirtyFlags & 0x62L) != 0) {

                        // read viewModel.isProcessing
                        viewModelIsProcessing1 = (viewModel != null) ? viewModel.isProcessing() : null;

                        updateRegistration(1, viewModelIsProcessing1);


                        if (viewModelIsProcessing1 != null) {
                            // read viewModel.isProcessing.get()
                            viewModelIsProcessingGet1 = viewModelIsProcessing1.get();
                        }


                        // read viewModel.isProcessing.get()
                        viewModelIsProcessingGetBoolean = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsProcessingGet1);
                    // !viewModel.isProcessing.get()
                    viewModelIsProcessingGetBooleanInv = !viewModelIsProcessingGetBoolean;

                    // Derives two bits that exist only during this pass: 0x100 when not
                    // processing, which makes the code below read isReAuthenticating, and 0x80
                    // when processing. Example: isProcessing false gives an inverse of true and
                    // sets 0x100.
                    if((dirtyFlags & 0x62L) != 0) {
                        if(viewModelIsProcessingGetBooleanInv) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }
                }
                // 0x64 means full invalidation, new view model, or errorMessage change.
                if ((dirtyFlags & 0x64L) != 0) {

                        // read viewModel.errorMessage
                        viewModelErrorMessage = (viewModel != null) ? viewModel.getErrorMessage() : null;

                        updateRegistration(2, viewModelErrorMessage);


                        if (viewModelErrorMessage != null) {
                            // read viewModel.errorMessage.get()
                            viewModelErrorMessageGet = viewModelErrorMessage.get();
                        }
                        // read viewModel.errorMessage.get()
                        viewModelErrorMessageJavaLangStringNull = viewModelErrorMessageGet;
                }
                // 0x68 means full invalidation, new view model, or address change.
                if ((dirtyFlags & 0x68L) != 0) {

                        // read viewModel.address
                        viewModelAddress = (viewModel != null) ? viewModel.getAddress() : null;

                        updateRegistration(3, viewModelAddress);


                        if (viewModelAddress != null) {
                            // read viewModel.address.get()
                            viewModelAddressGet = viewModelAddress.get();
                        }
                        // read viewModel.address.get()
                        viewModelAddressJavaLangStringNull = viewModelAddressGet;
                }
                // 0x70 means full invalidation, new view model, or password change.
                if ((dirtyFlags & 0x70L) != 0) {

                        // read viewModel.password
                        viewModelPassword1 = (viewModel != null) ? viewModel.getPassword() : null;

                        updateRegistration(4, viewModelPassword1);


                        if (viewModelPassword1 != null) {
                            // read viewModel.password.get()
                            viewModelPasswordGet = viewModelPassword1.get();
                        }

                        // read viewModel.password.get()
                        viewModelPasswordJavaLangStringNull = viewModelPasswordGet;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x100L) != 0) {

                // read viewModel.isReAuthenticating
                viewModelIsReAuthenticating = (viewModel != null) ? viewModel.isReAuthenticating() : false;
            // !viewModel.isReAuthenticating
            viewModelInputEnabled = !viewModelIsReAuthenticating;
        }

        // account and address stay editable only while not processing and not re-authenticating
        if ((dirtyFlags & 0x62L) == 0 || !viewModelIsProcessingGetBooleanInv) {
                // Forces false whenever isProcessing is true; when the isProcessing group did not
                // run, the value is also false but unused, because the enabled states below are
                // set only under mask 0x62.
                viewModelInputEnabled = false;
        }

        // Example: isProcessing false and isReAuthenticating true leave account and address
        // disabled while password and signIn stay enabled. isReAuthenticating is a plain boolean
        // read here, not a registered observable, so a change to it alone shows only at the next
        // pass that includes 0x62.
        if ((dirtyFlags & 0x62L) != 0) {
            this.account.setEnabled(viewModelInputEnabled);
            this.address.setEnabled(viewModelInputEnabled);
            // The error text gets the not-processing flag and the progress bar gets the processing
            // flag, both passed to CommonBindingUtil.isVisible.
            com.zalvono.securesignin.ui.CommonBindingUtil.isVisible(this.errorMessage, viewModelIsProcessingGetBooleanInv);
            com.zalvono.securesignin.ui.CommonBindingUtil.isVisible(this.mboundView6, viewModelIsProcessingGetBoolean);
            // Password and sign-in ignore re-authentication and depend only on isProcessing.
            this.password.setEnabled(viewModelIsProcessingGetBooleanInv);
            this.signIn.setEnabled(viewModelIsProcessingGetBooleanInv);
        }
        // Text is set only for groups whose bits are set, using the values read above; a null from
        // a missing view model or field is passed on as is.
        if ((dirtyFlags & 0x61L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.account, viewModelAccountJavaLangStringNull);
        }
        // Only a full invalidation (0x40) installs the text watchers; setViewModel does not
        // reinstall them, and the listeners read mViewModel when they run, so they follow a new
        // view model anyway.
        if ((dirtyFlags & 0x40L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.account, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, accountandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.address, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, addressandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.errorMessage, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, errorMessageandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.address, viewModelAddressJavaLangStringNull);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.errorMessage, viewModelErrorMessageJavaLangStringNull);
        }
        // The password view gets the value read from viewModel.password whenever bit 0x10, 0x20 or
        // 0x40 is set.
        if ((dirtyFlags & 0x70L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.password, viewModelPasswordJavaLangStringNull);
        }
    }
}
