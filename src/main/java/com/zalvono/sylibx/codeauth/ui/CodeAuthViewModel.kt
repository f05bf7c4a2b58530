/*
 * Holds the observable state of the code-auth screen for data binding. Every member is open, so
 * subclasses can replace it.
 */
package com.zalvono.sylibx.codeauth.ui

import android.app.Application
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

open class CodeAuthViewModel(application: Application) : AndroidViewModel(application) {
    open var isReAuthenticating: Boolean = false
    open var address: ObservableField<String> = ObservableField("")
    /**
     * Starts as null, unlike address and errorMessage, which start as empty strings.
     */
    open var account: ObservableField<String> = ObservableField()
    open var errorMessage: ObservableField<String> = ObservableField("")
    open var isProcessing: MutableLiveData<Boolean> = MutableLiveData(false)
}
