package com.zalvono.sylibx.login.amfa

import android.content.Context
import android.provider.Settings
import java.util.UUID

internal object IdUtil {
    /**
     * Each UUID gives 32 hex digits once the hyphens are removed, so the result is 64 hex
     * characters.
     */
    internal fun generateSwUUID(): String {
        val uuid1 = UUID.randomUUID()
        val uuid2 = UUID.randomUUID()

        return "$uuid1$uuid2".replace("-", "")
    }

    private fun getHWID(context: Context): String {
        // The value may be changed for example after a factory reset on the device or when the device is re-flashed with a major OS build.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Generates and stores an id only when none is stored. Later calls return the same value while
     * the repository keeps it.
     */
    private fun getSWID(context: Context): String {
        return AmfaSettingRepository(context).run {
            UUID ?: generateSwUUID().apply { UUID = this }
        }
    }

    internal fun getUUID(context: Context): String {
        return getSWID(context)
    }

    /**
     * Falls back to the stored software id when no getter is set or it returns null or empty.
     */
    internal fun getSnsUUID(context: Context): String {
        val uuid = AmfaHelper.snsUuidGetter?.invoke()
        if (uuid.isNullOrEmpty()) {
            return getSWID(context)
        }
        return uuid
    }
}
