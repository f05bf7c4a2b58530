package com.zalvono.c2.auth.login

import android.content.SharedPreferences
import com.zalvono.c2.auth.interfaces.C2AuthLoginStateProvider

class SharedPreferencesLoginStateProvider(
        private val sharedPreferences: SharedPreferences,
        private val entryKey: String = "__c2auth_tmp_login_state"
) : C2AuthLoginStateProvider {

    /**
     * A missing entry reads as an empty string, which means no login state.
     */
    override var serializedLoginState: String
        get() = sharedPreferences.getString(entryKey, "").orEmpty()
        set(value) {
            // apply() writes to disk asynchronously, but later reads see the new value at once.
            sharedPreferences.edit()
                .putString(entryKey, value)
                .apply()
        }
}
