/*
 * Stores the auth token and a time-variable string with its expiry in one SharedPreferences file,
 * under three fixed keys. Each read goes straight to the preferences, so it sees earlier writes at
 * once. Writes use apply(), which updates memory right away and saves to disk in the background.
 */
package com.zalvono.c2.auth.storage

import android.content.Context
import android.content.SharedPreferences
import com.zalvono.c2.auth.interfaces.C2AuthStorageProvider
import com.zalvono.c2.auth.models.InvalidDateStringInfo

/**
 * A default implementation with SharedPreferences to store token and time string for auth sign-in.
 */
class SharedPreferencesStorageProvider(val sharedPreferences: SharedPreferences) : C2AuthStorageProvider {

    /**
     * The default file name is built from the app's package name, so package com.example uses
     * com.example__c2auth_session_prefs.
     */
    constructor(
        context: Context,
        sharedPrefName: String = context.packageName + "__c2auth_session_prefs",
    ) : this(
        sharedPreferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)!!,
    )

    override var token: String?
        get() {
            return sharedPreferences.getString(AUTH_TOKEN_KEY, null)
        }
        set(value) {
            sharedPreferences.edit().run {
                putString(AUTH_TOKEN_KEY, value)
                apply()
            }
        }

    override var invalidDateStringInfo: InvalidDateStringInfo?
        get() {
            // Returns null unless both the string and a non-negative expiry are stored, because -1
            // stands for a missing expiry.
            val timeVar = sharedPreferences.getString(AUTH_TIME_VAR, null) ?: return null
            val expiredAt = sharedPreferences.getLong(AUTH_TIME_VAR_EXPIRED_AT, -1L)
            if (expiredAt < 0) return null
            return InvalidDateStringInfo(
                timeVar = timeVar,
                expiredAt = expiredAt,
            )
        }
        set(value) {
            sharedPreferences.edit().run {
                // Passing null to putString removes that key, so a null value deletes both
                // entries.
                putString(AUTH_TIME_VAR, value?.timeVar)
                if (value == null) {
                    remove(AUTH_TIME_VAR_EXPIRED_AT)
                }
                else {
                    putLong(AUTH_TIME_VAR_EXPIRED_AT, value.expiredAt)
                }
                apply()
            }
        }

    /**
     * Wipes every key in the preferences file, including keys this class did not write if the file
     * is shared.
     */
    internal fun clear() {
        sharedPreferences.edit().run {
            clear()
            apply()
        }
    }
}

private const val AUTH_TOKEN_KEY = "c2_auth_token"

private const val AUTH_TIME_VAR = "c2_auth_time_var"
private const val AUTH_TIME_VAR_EXPIRED_AT = "c2_auth_time_var_expired_at"
