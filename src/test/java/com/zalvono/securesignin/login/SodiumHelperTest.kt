package com.zalvono.securesignin.login

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SodiumHelperTest {
    @Test
    fun signatureVerifiesOnlyForItsMessageAndKey() {
        val keys = SodiumHelper.generateKeyPair()
        assertEquals(32, Base64.decode(keys.publicKey, Base64.URL_SAFE).size)
        val signature = SodiumHelper.generateSignature("approve:1234", keys.secretKey)
        assertTrue(SodiumHelper.verifySignature(signature, "approve:1234", keys.publicKey))
        assertFalse(SodiumHelper.verifySignature(signature, "approve:1235", keys.publicKey))
        assertFalse(SodiumHelper.verifySignature(signature, "approve:1234", SodiumHelper.generateKeyPair().publicKey))
    }
}
