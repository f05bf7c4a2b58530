/*
 * Produces the device identifier kept in the default shared preferences under PREF_KEY_UUID.
 * getUUID returns the stored value, or creates and stores one from the hashed mobile id or a
 * random UUID. setUseObsoleteUUID overwrites that entry with the legacy derivation, so later
 * getUUID calls return the legacy value.
 */
package com.zalvono.securesignin.sns

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

import androidx.preference.PreferenceManager

import com.zalvono.securesignin.backup.HashUtil
import com.zalvono.sylibx.login.amfa.AmfaHelper
import com.zalvono.sylibx.pushutil.common.PushUtil
import com.zalvono.sylibx.pushutil.common.ServiceProviderType

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID

object IdUtil {
    @SuppressLint("HardwareIds")
    private fun getAndroidHwId(context: Context) =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Stays the same for one install because getUUIDSeed persists its random seed; the provider
     * type is appended for every provider except FCM.
     */
    private fun getObsoleteSwUUID(context: Context): String {
        val key = Build.MODEL + Build.VERSION.SDK_INT + Build.ID + Build.PRODUCT +
            getUUIDSeed(context)
        val uuid = getMd5Hash(key)
        val spType = PushUtil.getServiceProviderType()
        return if (spType != ServiceProviderType.FCM) uuid + spType else uuid
    }

    private fun getObsoleteUUID(context: Context): String {
        var uuid = getAndroidHwId(context) ?: ""
        // An empty ANDROID_ID, or one equal to ANDROID_EMULATOR_ID, falls back to the build-based
        // hash.
        if (uuid.isEmpty() || uuid == ANDROID_EMULATOR_ID) {
            uuid = getObsoleteSwUUID(context)
        }
        return uuid
    }

    fun setUseObsoleteUUID(context: Context) {
        val uuid = getObsoleteUUID(context)
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(PREF_KEY_UUID, uuid)
            .apply()
    }

    private fun generateSwUUID(): String = UUID.randomUUID().toString().replace("-", "")

    fun getUUID(context: Context): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        if (sp.contains(PREF_KEY_UUID)) {
            sp.getString(PREF_KEY_UUID, null)?.let { return it }
        }
        val uuid: String =
            AmfaHelper.getMobileId(context)?.let { HashUtil.sha1Hash(it) } ?: generateSwUUID()
        sp.edit()
            .putString(PREF_KEY_UUID, uuid)
            .apply()
        return uuid
    }

    private fun getUUIDSeed(context: Context): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        if (sp.contains(PREF_KEY_UUID_SEED)) {
            sp.getString(PREF_KEY_UUID_SEED, null)?.let { return it }
        }
        val uuidSeed = UUID.randomUUID().toString()
        sp.edit()
            .putString(PREF_KEY_UUID_SEED, uuidSeed)
            .apply()
        return uuidSeed
    }

    const val ANDROID_EMULATOR_ID = "9774d56d682e549c"

    private const val PREF_KEY_UUID = "uuid"
    private const val PREF_KEY_UUID_SEED = "uuid_seed"

    /**
     * MD5 of the string as a zero-padded 32-character hex string;
     * returns the input unchanged if MD5 is unavailable.
     */
    private fun getMd5Hash(buffer: String): String {
        return try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(buffer.toByteArray())
            val md5hash = md5.digest()
            // Signum 1 keeps the number positive, and %032x restores the leading zeros that
            // BigInteger drops; e.g. a digest starting with byte 0x00 still yields 32 characters.
            val bigInt = BigInteger(1, md5hash)
            String.format(Locale.ENGLISH, "%032x", bigInt)
        } catch (_: NoSuchAlgorithmException) {
            buffer
        }
    }
}
