package com.zalvono.sylibx.sycertificatemanager

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.security.cert.X509Certificate
import java.util.Locale

/**
 * Keeps, per server address, the certificate the user trusts and the certificate the server
 * presented last. One certificate is trusted per address: trusting another replaces it.
 */
object CertificateStorageManager {

    private const val PREF_NAME = "sylibx_certificates"
    private const val PREFIX_TRUSTED = "trusted|"
    private const val PREFIX_CURRENT = "current|"

    private var prefs: SharedPreferences? = null

    internal var appContext: Context? = null
        private set

    fun init(context: Context) {
        if (prefs == null) {
            appContext = context.applicationContext
            prefs = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
    }

    private fun key(prefix: String, address: String) = prefix + address.trim().lowercase(Locale.US)

    private fun read(key: String): CertificateItem? =
        prefs?.getString(key, null)?.let { Gson().fromJson(it, CertificateItem::class.java) }

    fun trust(item: CertificateItem) {
        prefs?.edit()?.putString(key(PREFIX_TRUSTED, item.address), Gson().toJson(item))?.commit()
    }

    fun remove(item: CertificateItem) {
        val key = key(PREFIX_TRUSTED, item.address)
        if (read(key) == item) prefs?.edit()?.remove(key)?.commit()
    }

    fun isTrusted(address: String, certificate: X509Certificate): Boolean =
        read(key(PREFIX_TRUSTED, address))?.encoded == CertificateItem(address, certificate).encoded

    fun getTrustedCertificateItems(): List<CertificateItem> =
        prefs?.all?.keys.orEmpty().filter { it.startsWith(PREFIX_TRUSTED) }.mapNotNull { read(it) }.sortedBy { it.address }

    fun setCurrentUsedCertificateItem(item: CertificateItem) {
        prefs?.edit()?.putString(key(PREFIX_CURRENT, item.address), Gson().toJson(item))?.commit()
    }

    /**
     * The certificate the server at [address] presented last, or null if none was seen.
     */
    fun getCurrentUsedCertificateItem(address: String): CertificateItem? = read(key(PREFIX_CURRENT, address))
}
