package com.zalvono.sylib.security

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.zalvono.sylib.security.data.KsCipherData
import com.zalvono.sylib.security.internal.exception.CryptFailException
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KsHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun encryptedValueReadsBackAndIsNotPlain() {
        KsHelper.init(context, "SYNOKEYSTORE", true)
        val helper = KsHelper.getOrThrow(context, "SYNOKEYSTORE")
        val stored = helper.encryptAndEncode("{\"secret\":\"JBSWY3DPEHPK3PXP\"}")!!
        assertFalse(stored.contains("JBSWY3DPEHPK3PXP"))
        assertNotEquals(stored, helper.encryptAndEncode("{\"secret\":\"JBSWY3DPEHPK3PXP\"}"))
        val bySimpleMethod = AtomicBoolean(false)
        assertEquals("{\"secret\":\"JBSWY3DPEHPK3PXP\"}", helper.decryptAsStringOrThrow(stored, bySimpleMethod))
        assertFalse(bySimpleMethod.get())
        assertEquals(helper, KsHelper.get(context))
    }

    @Test
    fun tamperedOrForeignValueIsRefused() {
        val helper = KsHelper.getOrThrow(context, "SYNOKEYSTORE")
        val data = helper.encrypt("secret")
        data.data[0] = (data.data[0] + 1).toByte()
        assertThrows(CryptFailException::class.java) {
            helper.decryptAsStringOrThrow(data.encoded, AtomicBoolean(false))
        }
        val other = KsHelper.getOrThrow(context, "OTHER").encryptAndEncode("secret")!!
        assertEquals(null, helper.decryptAsString(other))
        assertThrows(CryptFailException::class.java) {
            helper.decryptAsStringOrThrow("not encrypted", AtomicBoolean(false))
        }
        assertEquals("fallback", helper.decryptAsString(KsCipherData(ByteArray(12), ByteArray(20)), "fallback"))
    }
}
