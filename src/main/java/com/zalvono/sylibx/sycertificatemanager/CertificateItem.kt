package com.zalvono.sylibx.sycertificatemanager

import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * A server certificate met at [address] (the address as the user typed it), kept in its DER form
 * [encoded] (Base64).
 */
data class CertificateItem(val address: String, val encoded: String) {

    constructor(address: String, certificate: X509Certificate) :
        this(address, Base64.encodeToString(certificate.encoded, Base64.NO_WRAP))

    val certificate: X509Certificate
        get() = CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP))) as X509Certificate

    /** The SHA-256 fingerprint in upper-case hex pairs joined by colons. */
    val fingerprint: String
        get() = MessageDigest.getInstance("SHA-256").digest(Base64.decode(encoded, Base64.NO_WRAP))
            .joinToString(":") { String.format("%02X", it) }

    val subject: String
        get() = certificate.subjectX500Principal.name

    val issuer: String
        get() = certificate.issuerX500Principal.name
}
