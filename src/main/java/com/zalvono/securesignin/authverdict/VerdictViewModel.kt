/*
 * Holds the most recent sign-in request as a single-delivery event that starts as null. Each value
 * pairs an auth profile with an optional request object.
 */
package com.zalvono.securesignin.authverdict

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.SignInVerdictWebApi
import com.zalvono.securesignin.ui.SingleLiveEvent

class VerdictViewModel(application: Application) : AndroidViewModel(application) {
    data class SignInRequestData(val authModel: AuthModel, val signInRequestVo: SignInVerdictWebApi.SignInRequestVo? = null)

    val signInRequestReceivedLiveData = SingleLiveEvent<SignInRequestData?>(null)
}
