package com.zalvono.sylibx.sycertificatemanager

import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CertificateStorageManagerTest {

    private val first = HeldCertificate.Builder().commonName("nas.example.test").build().certificate
    private val second = HeldCertificate.Builder().commonName("nas.example.test").build().certificate

    @Before
    fun setUp() {
        CertificateStorageManager.init(RuntimeEnvironment.getApplication())
        CertificateStorageManager.getTrustedCertificateItems().forEach { CertificateStorageManager.remove(it) }
    }

    @Test
    fun trustHoldsForItsAddressOnlyAndOneCertificateAnAddress() {
        CertificateStorageManager.trust(CertificateItem("NAS.example.test", first))
        assertTrue(CertificateStorageManager.isTrusted("nas.example.test", first))
        assertFalse(CertificateStorageManager.isTrusted("nas.example.test", second))
        assertFalse(CertificateStorageManager.isTrusted("other.example.test", first))

        CertificateStorageManager.trust(CertificateItem("nas.example.test", second))
        assertFalse(CertificateStorageManager.isTrusted("nas.example.test", first))
        assertEquals(1, CertificateStorageManager.getTrustedCertificateItems().size)
    }

    @Test
    fun removeTakesOnlyTheSameCertificate() {
        CertificateStorageManager.trust(CertificateItem("nas.example.test", second))
        CertificateStorageManager.remove(CertificateItem("nas.example.test", first))
        assertTrue(CertificateStorageManager.isTrusted("nas.example.test", second))
        CertificateStorageManager.remove(CertificateItem("nas.example.test", second))
        assertTrue(CertificateStorageManager.getTrustedCertificateItems().isEmpty())
    }
}
