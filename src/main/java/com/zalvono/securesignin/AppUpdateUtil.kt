/*
 * Runs one-time data migrations keyed to a stored migration level, so that each step applies once
 * per install. update() reads that level and stops early if it is already LATEST_VERSION or the
 * code runs under Robolectric. Otherwise it runs every step whose threshold is above the stored
 * level, working on one loaded list of auth models and saving it and the OTP data back to their
 * repositories. The level is written only at the very end, so if update() throws before then, the
 * next call runs every pending step again. needActionForPreview is a separate persisted flag that
 * the first step can raise.
 */
package com.zalvono.securesignin

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.backup.AppBackupManager
import com.zalvono.securesignin.backup.BackupSettingRepository
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import com.zalvono.securesignin.backup.HashUtil
import com.zalvono.securesignin.capture.OtpCodeParser
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.sns.IdUtil
import com.zalvono.securesignin.ui.settings.SettingsPrefModel
import com.zalvono.sylibx.login.codeauth.NoiseData
import com.zalvono.sylibx.syhttp3.cookieStore.CipherPersistentCookieStore
import com.zalvono.sylibx.webapi.EncryptedSharedPrefsCookiePersistor
import com.zalvono.sylibx.webapi.util.CookieUtil

import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * A utility to do something when app updates.
 */
object AppUpdateUtil {
    private const val PREF_NAME = "app_update"
    private const val KEY_APP_UPDATE_VERSION = "app_update_version"
    private const val KEY_NEED_ACTION_FOR_PREVIEW = "need_action_for_preview"
    /**
     * Steps are guarded by thresholds up to 7. A fresh install reads 0, so it runs all of them.
     */
    private const val LATEST_VERSION = 7

    /**
     * Robolectric reports this fingerprint, so unit tests never reach the storage-touching steps.
     */
    private val isInUnitTest: Boolean
        get() = "robolectric" == Build.FINGERPRINT

    private val pref: SharedPreferences
        get() = App.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Holds 0 until the first successful update() writes a value.
     */
    private var currentVersion: Int
        get() = pref.getInt(KEY_APP_UPDATE_VERSION, 0)
        set(value) {
            pref.edit().putInt(KEY_APP_UPDATE_VERSION, value).apply()
        }

    /**
     * Setting false removes the key instead of storing false, so the getter falls back to its
     * default of false.
     */
    var needActionForPreview: Boolean
        get() = pref.getBoolean(KEY_NEED_ACTION_FOR_PREVIEW, false)
        set(value) {
            if (value) {
                pref.edit().putBoolean(KEY_NEED_ACTION_FOR_PREVIEW, value).apply()
            } else {
                pref.edit().remove(KEY_NEED_ACTION_FOR_PREVIEW).apply()
            }
        }

    fun update() {
        // This local copy shadows the property, so every step compares against the level read at
        // the start. Example: a stored 3 runs the steps for 4, 5, 6 and 7 but skips the one for 3.
        val currentVersion = currentVersion

        if (currentVersion >= LATEST_VERSION) {
            return
        }

        if (isInUnitTest) {
            return
        }

        val context = App.applicationContext
        // Several steps mutate this one list in place before it is saved. If dataOrThrow throws,
        // update() exits without advancing the level.
        val authModels = AuthRepository.dataOrThrow

        if (currentVersion < 1) {
            // Applies only when accounts exist or backup is enabled. It then either raises the
            // preview flag or switches IdUtil to its obsolete-UUID mode, depending on
            // isGlobalVersionInstalled.
            if (authModels.isNotEmpty() || BackupSettingUtil.isBackupEnable()) {
                if (isGlobalVersionInstalled()) {
                    needActionForPreview = true
                } else {
                    IdUtil.setUseObsoleteUUID(context)
                }
            }
        }

        if (currentVersion < 2) {
            if (authModels.isEmpty() && OtpRepository.dataOrEmpty.isNotEmpty()) {
                SettingsPrefModel.setNavItemOtp()
            }
        }

        // This step runs before the step for level 3 because that step reads cookies from the
        // encrypted persistor this one fills.
        if (currentVersion < 4) {
            authModels.forEach {
                try {
                    // An empty url would make toHttpUrl throw, so such accounts are skipped.
                    if (it.url.isEmpty()) {
                        return@forEach
                    }
                    val url = it.url.toHttpUrl()
                    val cookieName = CookieUtil.getCookieName(url, it.account, context)
                    val persistentCookieStore =
                        CipherPersistentCookieStore(context, cookieName)
                    val cookies = persistentCookieStore.cookies.map { cookie ->
                        val builder = Cookie.Builder()
                            .name(cookie.name)
                            .value(cookie.value)
                            .also { builder ->
                                if (cookie.maxAge > 0) {
                                    // maxAge is in seconds and becomes an absolute expiry in
                                    // milliseconds. Example: maxAge 3600 at time T gives T +
                                    // 3,600,000. A non-positive maxAge leaves the expiry unset,
                                    // which makes a session cookie.
                                    val current: Long = System.currentTimeMillis()
                                    builder.expiresAt(current + cookie.maxAge * 1000)
                                }
                            }
                            .domain(cookie.domain)
                            .path(cookie.path)
                        if (cookie.secure) {
                            builder.secure()
                        }
                        if (cookie.isHttpOnly) {
                            builder.httpOnly()
                        }
                        builder.build()
                    }
                    // Old entries are cleared, then the rebuilt cookies are saved under the same
                    // cookieName through the encrypted persistor.
                    persistentCookieStore.removeAll()
                    PersistentCookieJar(SetCookieCache(), EncryptedSharedPrefsCookiePersistor(context, cookieName))
                        .saveFromResponse(url, cookies)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        if (currentVersion < 3) {
            authModels.forEach {
                try {
                    // An empty or invalid url throws here and is logged by the catch, which skips
                    // that account.
                    val url = it.url.toHttpUrl()
                    val cookieName = CookieUtil.getCookieName(url, it.account, context)
                    val cookieJar = PersistentCookieJar(SetCookieCache(), EncryptedSharedPrefsCookiePersistor(context, cookieName))
                    val cookies = cookieJar.loadForRequest(url)
                    val cookie: Cookie? = cookies.firstOrNull { it.name == "did" }
                    if (cookie != null) {
                        val noiseData = it.noise
                        if (noiseData != null) {
                            // Replaces the fourth NoiseData field with the did cookie value and
                            // keeps pk, sk and rs. Accounts without noise data are left unchanged.
                            it.noise = NoiseData(noiseData.pk, noiseData.sk, noiseData.rs, cookie.value)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Persists the in-place changes made by the steps above. Nothing is saved when there are
        // no accounts.
        if (authModels.isNotEmpty()) {
            AuthRepository.saveData(context, authModels)
        }

        if (currentVersion < 7) {
            // The list saved below is this deduplicated one, not authModels.
            var authModelsFiltered = AppBackupManager.distinctByAddress(authModels)
            authModelsFiltered.forEach {
                // Zero means unset and falls back to modifiedTime. Example: avatarModifiedTime 0
                // and modifiedTime 1000 gives 1000.
                it.updateAvatarModifiedTime(if (it.avatarModifiedTime == 0L) it.modifiedTime else it.avatarModifiedTime)
                it.updateCreatedTime(if (it.createdTime == 0L) it.modifiedTime else it.createdTime)
                // The token is kept only for JUST_RESTORED or NO_PERMISSION accounts and cleared
                // for every other status.
                if (it.registrationToken != null) {
                    if (it.status != AuthModel.Status.JUST_RESTORED && it.status != AuthModel.Status.NO_PERMISSION) {
                        it.registrationToken = null
                    }
                }
            }
            AuthRepository.saveData(context, authModelsFiltered)

            val backupKey = BackupSettingRepository().getBackupKey(context)
            // The backup id is derived by hashing the stored backup key.
            BackupSettingUtil.setBackupId(HashUtil.evalBackupId(backupKey))
        }

        if (currentVersion < 5) {
            // Only a disabled backup gets an explicit TURNED_OFF status.
            if (BackupSettingUtil.isBackupEnable()) {
                // do nothing
            } else {
                BackupSettingUtil.setBackupStatus(BackupStatus.TURNED_OFF)
            }
        }

        if (currentVersion < 6) {
            val otpModels = OtpRepository.dataOrEmpty
            val validatedOtpModels = otpModels.map {
                // Uses the validated secret when the parser returns one, otherwise keeps the
                // original. Every entry is saved back, including unchanged ones.
                val validatedSecret = OtpCodeParser.validateSecretKeyOrNull(it.secret) ?: it.secret
                it.copy(secret = validatedSecret)
            }
            OtpRepository.saveData(context, validatedOtpModels)
        }

        // Written last, so the level advances only after every step has run.
        this.currentVersion = LATEST_VERSION
    }

    /**
     * A package counts as installed when getApplicationInfo succeeds. Any exception, such as
     * NameNotFoundException, yields false.
     */
    private fun isGlobalVersionInstalled(): Boolean {
        var packageName = "com.zalvono.securesignin"
        return try {
            val packageManager: PackageManager = App.applicationContext.packageManager
            packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (ignored: Exception) {
            false
        }
    }
}
