package com.zalvono.c2.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.c2.auth.login.C2AuthLoginResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginResultEmitter {
    private val _loginResult = MutableLiveData<C2AuthLoginResult>(C2AuthLoginResult.Unknown)
    val loginResult: LiveData<C2AuthLoginResult> = _loginResult

    /**
     * Any login request should conclude with a non-[C2AuthLoginResult.Unknown] result.
     * Only changes to or from [C2AuthLoginResult.Unknown] are emitted.
     */
    fun emit(newValue: C2AuthLoginResult) {
        // For example, Unknown→Success is emitted, Success→Failure is dropped, Success→Unknown is
        // emitted, and Unknown→Unknown is dropped.
        val currentValue = loginResult.value
        // One side must be Unknown, and the value must actually change.
        val canEmit =
            (currentValue == C2AuthLoginResult.Unknown || newValue == C2AuthLoginResult.Unknown) &&
                (currentValue != newValue)
        if (canEmit) {
            // LiveData setValue must run on the main thread. Coroutine callers use emitFromMain.
            _loginResult.value = newValue
        }
    }

    suspend fun emitFromMain(newValue: C2AuthLoginResult) = withContext(Dispatchers.Main) {
        emit(newValue)
    }
}
