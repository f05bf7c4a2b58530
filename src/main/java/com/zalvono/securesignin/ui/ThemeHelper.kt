/*
 * Reads and applies the app's light/dark choice, which is stored under KEY_THEME in the default
 * shared preferences.
 */
package com.zalvono.securesignin.ui

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

object ThemeHelper {
    const val KEY_THEME = "app_theme"

    fun isDarkTheme(context: Context): Boolean {
        // A missing preference counts as "default", which defers to the night bits of the current
        // configuration. Any other stored value, including "light" and "batterySaverMode", counts
        // as dark only if it equals "dark".
        val appTheme = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_THEME, "default")
        return if (appTheme == "default") {
            val currentNightMode =
                context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            currentNightMode == Configuration.UI_MODE_NIGHT_YES
        } else appTheme == "dark"
    }

    fun setTheme(newTheme: String?) {
        // Null or unrecognised values fall back to following the system setting.
        when (newTheme) {
            "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            "batterySaverMode" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
