package com.zalvono.sylibx.sycertificatemanager

import android.content.pm.PackageManager
import android.net.Uri

/**
 * Takes in the certificates that other apps of the same maker trusted. Such an app shares them
 * through a content provider whose authority ends in [AUTHORITY_SUFFIX], with the columns
 * "address" and "certificate" (Base64 DER) at the path "certificates".
 */
object CertificateShare {

    const val AUTHORITY_SUFFIX = ".sycertificatemanager.share"

    /**
     * Trusts each shared certificate for an address that has none trusted yet, then calls
     * [callback]. Does nothing but call it before the storage knows the application context.
     */
    fun queryCertificatesFromSynoApps(callback: (() -> Unit)?) {
        val context = CertificateStorageManager.appContext
        if (context != null) {
            val providers = context.packageManager.queryContentProviders(null, 0, 0).orEmpty()
            providers.filter { it.authority?.endsWith(AUTHORITY_SUFFIX) == true && it.packageName != context.packageName &&
                    context.packageManager.checkSignatures(context.packageName, it.packageName) == PackageManager.SIGNATURE_MATCH }
                .forEach { provider ->
                    try {
                        val uri = Uri.parse("content://${provider.authority}/certificates")
                        context.contentResolver.query(uri, arrayOf("address", "certificate"), null, null, null)?.use { cursor ->
                            while (cursor.moveToNext()) {
                                val item = CertificateItem(cursor.getString(0), cursor.getString(1))
                                val trusted = CertificateStorageManager.getTrustedCertificateItems()
                                if (trusted.none { it.address.equals(item.address, ignoreCase = true) }) {
                                    CertificateStorageManager.trust(item)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        }
        callback?.invoke()
    }
}
