package com.zalvono.sylibx.passcode.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * The passcode settings, kept in the shared preferences file [PREFS_NAME], which the preference
 * screen writes too. The code itself is never stored: only a salted SHA-256 hash of it.
 * [init] must run first (PassCodeObserver.register and the library's activities call it); until
 * then the passcode counts as off.
 */
object PassCodeSettings {
    const val PREFS_NAME = "passcode"
    const val KEY_ENABLE = "passcode_enable"
    const val KEY_EXPIRATION = "passcode_expiration"
    private const val KEY_HASH = "passcode_hash"
    private const val KEY_SALT = "passcode_salt"

    // Seconds, as in the entry values of the expiration list; 0 asks every time.
    private const val DEFAULT_EXPIRATION = "0"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** On only when it was turned on and a code is set. */
    @JvmStatic
    fun getPassCodeEnable(): Boolean {
        val prefs = prefs ?: return false
        return prefs.getBoolean(KEY_ENABLE, false) && prefs.contains(KEY_HASH)
    }

    /** How long the app may stay in the background before the passcode is asked again. */
    fun getExpirationMillis(): Long =
        (prefs?.getString(KEY_EXPIRATION, DEFAULT_EXPIRATION) ?: DEFAULT_EXPIRATION).toLong() * 1000

    fun setPassCode(code: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        requirePrefs().edit()
            .putString(KEY_SALT, Base64.encodeToString(salt, Base64.NO_WRAP))
            .putString(KEY_HASH, hash(salt, code))
            .apply()
    }

    fun checkPassCode(code: String): Boolean {
        val prefs = requirePrefs()
        val salt = Base64.decode(prefs.getString(KEY_SALT, null) ?: return false, Base64.NO_WRAP)
        val stored = prefs.getString(KEY_HASH, null) ?: return false
        return MessageDigest.isEqual(stored.toByteArray(), hash(salt, code).toByteArray())
    }

    /** Turns the passcode off and forgets the code. */
    fun disable() {
        requirePrefs().edit().putBoolean(KEY_ENABLE, false).remove(KEY_HASH).remove(KEY_SALT).apply()
    }

    private fun requirePrefs() = checkNotNull(prefs) { "PassCodeSettings.init was not called" }

    private fun hash(salt: ByteArray, code: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(salt)
        return Base64.encodeToString(digest.digest(code.toByteArray()), Base64.NO_WRAP)
    }
}
