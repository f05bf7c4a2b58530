package com.zalvono.sylibx.sycertificatemanager.interceptor

import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.sycertificatemanager.exceptions.CertificateHostNotMatchException
import com.zalvono.sylibx.sycertificatemanager.exceptions.CertificateUntrustedException
import com.zalvono.sylibx.syhttp3.SyHttpClient
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * Checks the certificate of each connection before the request is sent. A certificate that the
 * system trusts and that names the host passes; any other passes only when the user trusted it
 * for [address]. The check then fails with [CertificateHostNotMatchException] (trusted issuer, other
 * host) or [CertificateUntrustedException].
 *
 * The TLS handshake itself accepts every certificate, so that the check can be made here, where
 * the address the user typed is known; nothing is sent before it passes.
 */
class SynoCertificateInterceptor(private val address: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The chain as the server sent it: the handshake's own list is cleaned against the
        // accepting trust manager, which leaves it empty.
        val session = (chain.connection()?.socket() as? SSLSocket)?.session ?: return chain.proceed(chain.request())
        val certificates = session.peerCertificates.filterIsInstance<X509Certificate>()
        val leaf = certificates.first()
        val item = CertificateItem(address, leaf)
        CertificateStorageManager.setCurrentUsedCertificateItem(item)

        val systemTrusted = try {
            systemTrustManager.checkServerTrusted(certificates.toTypedArray(), "UNKNOWN")
            true
        } catch (e: Exception) {
            false
        }
        val hostMatches = OkHostnameVerifier.verify(chain.request().url.host, leaf)
        if (!(systemTrusted && hostMatches) && !CertificateStorageManager.isTrusted(address, leaf)) {
            throw if (systemTrusted) CertificateHostNotMatchException(item) else CertificateUntrustedException(item)
        }
        return chain.proceed(chain.request())
    }

    companion object {
        private val systemTrustManager: X509TrustManager by lazy {
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                init(null as KeyStore?)
                trustManagers.filterIsInstance<X509TrustManager>().first()
            }
        }

        private val acceptingTrustManager = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }

        /**
         * Installs the check on the client: the handshake defers to it and it runs on each
         * connection.
         */
        fun install(syHttpClient: SyHttpClient, address: String) {
            val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(acceptingTrustManager), null) }
            syHttpClient.builder
                .sslSocketFactory(sslContext.socketFactory, acceptingTrustManager)
                .hostnameVerifier { _, _ -> true }
                .addNetworkInterceptor(SynoCertificateInterceptor(address))
        }
    }
}
