/*
 * Reads and writes a few app settings in the default SharedPreferences, the same store the
 * settings fragment's switches save to under the same keys. The store is looked up on each access
 * through the application context, and writes use apply().
 */
package com.zalvono.securesignin.ui.settings

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.zalvono.securesignin.App

object SettingsPrefModel {

    // "nav_last_item" remembers the last used bottom navigation tab item. The possible values are
    // NAV_ITEM_OTP or NAV_ITEM_AUTH. Only otp is checked; all other cases are treated as auth.
    private const val KEY_NAV_LAST_ITEM = "nav_last_item"
    private const val KEY_SCREEN_LOCK_REQUIRED = "screen_lock_required"
    private const val KEY_IS_OTP_SHOW_BY_DEFAULT = "is_otp_show_by_default"
    private const val NAV_ITEM_OTP = "otp"
    private const val NAV_ITEM_AUTH = "auth"

    private val pref: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(App.applicationContext)

    /**
     * True when the key has never been written.
     */
    val screenLockRequired: Boolean
        get() = pref.getBoolean(KEY_SCREEN_LOCK_REQUIRED, true)

    /**
     * The stored value means "show", so it is inverted. If the key is unset, show is true and hide
     * returns false.
     */
    fun isOtpHideByDefault(): Boolean {
        return !pref.getBoolean(KEY_IS_OTP_SHOW_BY_DEFAULT, true)
    }

    /**
     * Stores the inverse, so passing true writes false under the show key.
     */
    fun setOtpHideByDefault(isHideByDefault : Boolean) {
        pref.edit().putBoolean(KEY_IS_OTP_SHOW_BY_DEFAULT,!isHideByDefault).apply()
    }

    private var navLastItem: String?
        get() = pref.getString(KEY_NAV_LAST_ITEM, null)
        set(value) {
            pref.edit().putString(KEY_NAV_LAST_ITEM, value).apply()
        }

    /**
     * An unset value, null, "auth" or any other string all give false.
     */
    val isNavItemOtp: Boolean
        get() = navLastItem == NAV_ITEM_OTP

    fun setNavItemOtp() {
        navLastItem = NAV_ITEM_OTP
    }

    fun setNavItemAuth() {
        navLastItem = NAV_ITEM_AUTH
    }
}
