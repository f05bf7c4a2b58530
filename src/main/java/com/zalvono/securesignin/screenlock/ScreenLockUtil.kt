/*
 * Decides whether a secure screen lock is required and possible on this device, and opens the
 * system screen for setting one. isDeviceSecure combines the settings preference with
 * hasScreenLockFeature before it asks KeyguardManager.
 */
package com.zalvono.securesignin.screenlock

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import com.zalvono.securesignin.ui.settings.SettingsPrefModel

object ScreenLockUtil {
    fun goToScreenLockSetting(context: Context) {
        if (hasScreenLockFeature(context)) {
            context.startActivity(Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD))
        }
    }

    fun hasScreenLockFeature(context: Context): Boolean {
        if (isInArc(context)) return false // no screen lock feature when the app runs in ARC
        // Below API 29 the feature flag cannot be queried, so any device outside ARC counts as
        // having a lock screen.
        if (Build.VERSION.SDK_INT >= 29) { // API >= 29
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN)
        }
        return true
    }

    fun isInArc(context: Context): Boolean =
        context.packageManager.hasSystemFeature("org.chromium.arc.device_management")

    fun isDeviceSecure(context: Context, skipScreenLockRequired: Boolean = false): Boolean {
        if ((skipScreenLockRequired || SettingsPrefModel.screenLockRequired) && hasScreenLockFeature(context)) {
            return (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure
        }
        // Reached when no lock is required or the device has no lock feature, so such devices
        // count as secure; e.g. preference off and skip false returns true without querying the
        // keyguard.
        return true
    }
}
