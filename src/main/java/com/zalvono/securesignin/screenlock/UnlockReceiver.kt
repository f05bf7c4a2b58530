/*
 * Records when the user last unlocked the device and answers whether that unlock was recent enough
 * to reuse. A receiver passed to register gets ACTION_USER_PRESENT, and onReceive stores the time
 * both in a companion field and in shared preferences. isDeviceRecentlyUnlocked reads the field,
 * or reads the preference when the field is still 0, such as after the process restarts.
 */
package com.zalvono.securesignin.screenlock

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock

import androidx.core.content.ContextCompat
import androidx.core.content.edit

class UnlockReceiver : BroadcastReceiver() {

    companion object {
        private const val PREFS_NAME = "biometric_prefs"
        private const val KEY_LAST_UNLOCK_TIME = "last_unlock_time"
        /**
         * elapsedRealtime of the last unlock cached for this process; 0 means none has been
         * recorded since the process started.
         */
        private var lastUnlockTimeMs: Long = 0
        private const val UNLOCK_TIMEOUT_MS = 30 * 1000L // 30 seconds

        fun updateLastUnlockTime(context: Context) {
            lastUnlockTimeMs = SystemClock.elapsedRealtime()
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit {
                putLong(KEY_LAST_UNLOCK_TIME, lastUnlockTimeMs)
            }
        }

        fun isDeviceLocked(context: Context): Boolean {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return keyguardManager.isDeviceLocked
        }

        fun isDeviceRecentlyUnlocked(context: Context): Boolean {
            val currentTimeMs = SystemClock.elapsedRealtime()
            val unlockTimeMs = if (lastUnlockTimeMs != 0L) {
                lastUnlockTimeMs
            } else {
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getLong(KEY_LAST_UNLOCK_TIME, 0)
            }
            // elapsedRealtime restarts at boot, so a stored time greater than now comes from
            // before a reboot and is rejected. E.g. an unlock at 100000 ms checked at 125000 ms
            // gives 25000 < 30000, which is true; checked at 130000 ms the difference equals the
            // timeout, which gives false.
            return !isDeviceLocked(context) && unlockTimeMs <= currentTimeMs &&
                (currentTimeMs - unlockTimeMs < UNLOCK_TIMEOUT_MS)
        }

        fun register(context: Context, receiver: BroadcastReceiver) {
            val intentFilter = IntentFilter().apply {
                // trigger when the user has unlocked the device
                addAction(Intent.ACTION_USER_PRESENT)
            }
            ContextCompat.registerReceiver(
                context, receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_USER_PRESENT == intent.action) {
            updateLastUnlockTime(context)
        }
    }
}
