package com.zalvono.c2.auth.interfaces

import com.zalvono.c2.auth.login.C2AuthLoginState

interface C2AuthLoginStateProvider {

    /**
     * An empty string means no login state is stored.
     */
    var serializedLoginState: String
}

var C2AuthLoginStateProvider.loginState: C2AuthLoginState?
    get() = runCatching {
        if (serializedLoginState.isNotEmpty()) {
            C2AuthLoginState.deserialize(serializedLoginState)
        } else {
            null
        }
    }.getOrNull()
    set(value) {
        // Setting null stores an empty string, which reads back as null.
        serializedLoginState = value?.let { with(C2AuthLoginState) { it.serialize() } } ?: ""
    }
