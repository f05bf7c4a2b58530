/*
 * Holds app-wide configuration: compile-time flags for login, backup and sync behaviour, fixed
 * service endpoints, and the user's theme choice read from default shared preferences. Most values
 * are constants or getters that build a fresh object on each read, so nothing here caches state
 * apart from the ignored exception message.
 */
package com.zalvono.securesignin

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.zalvono.c2.auth.host.C2Host
import com.zalvono.c2.auth.host.Domain
import com.zalvono.c2.auth.host.Zone
import com.zalvono.securesignin.backup.OauthConfig

object AppConfig {
    /**
     * The setter never assigns the backing field, so reads always return null.
     */
    var currentExceptionMessage: String? = null
        set(value) {
            // updates are ignored
        }

    const val allowPrivateIp: Boolean = false

    val supportLoginActivity: Boolean = false

    /**
     * Looked up again on every access through App.applicationContext, so it needs App.INSTANCE to
     * be set first.
     */
    private val pref: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(App.applicationContext)

    const val isConsentLogin = false


    // not in developing, backup file version greater than app provide
    const val isFutureDataFormatVersion = false

    const val backupInterval = 60 * 1000L // default 1 min

    const val isBackupShortInterval = false

    const val isSyncDebug = false

    const val isSyncLogVerbose = false

    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes.
     */
    val maxBackupSize = 1024 * 1024 * 5 // max 5 MB

    /**
     * Builds a new OauthConfig on each read.
     */
    val oauth
        get() = OauthConfig(
            OIDC_ISSUER = "https://identity.vendor.example",
            RESOURCE_PROVIDER = "https://account.vendor.example",
            OIDC_CLIENT_ID = "YOUR_CLIENT_ID"
        )

    val accountSite
        get() = "https://account.vendor.example"

    val snsServer: String
        get() = "https://sns.vendor.example:8089/api/"

    val c2Host
        get() = C2Host(Zone.EU, Domain.PRODUCTION)

    /**
     * Prefixes "identity." to the host's hostname; as a member extension it is callable only in
     * AppConfig's scope.
     */
    fun C2Host.getIdentityUrl(): String {
        return "https://identity.${hostname}"
    }

    /**
     * Returns null when "app_theme" has never been stored.
     */
    val theme
        get() = pref.getString("app_theme", null)
}
