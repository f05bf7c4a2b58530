package com.zalvono.sylibx.sycertificatemanager.util

import android.content.Context
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.sycertificatemanager.interceptor.SynoCertificateInterceptor
import com.zalvono.sylibx.syhttp3.SyHttpClient

object CertificateUtil : AbstractCertificateUtil() {

    /**
     * Makes every call of the client check the server certificate against the system's trust and
     * the certificates the user trusted for [address].
     */
    fun setupCertificateInterceptor(syHttpClient: SyHttpClient, context: Context, address: String) {
        CertificateStorageManager.init(context)
        SynoCertificateInterceptor.install(syHttpClient, address)
    }
}
