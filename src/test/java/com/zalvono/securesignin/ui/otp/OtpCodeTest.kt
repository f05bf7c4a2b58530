package com.zalvono.securesignin.ui.otp

import com.zalvono.securesignin.capture.OtpCodeParser
import org.apache.commons.codec.binary.Base32
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The test vectors of RFC 6238 appendix B, through an otpauth link and the entry it gives.
 */
@RunWith(RobolectricTestRunner::class)
class OtpCodeTest {
    private val seeds = mapOf(
        "SHA1" to "12345678901234567890",
        "SHA256" to "12345678901234567890123456789012",
        "SHA512" to "1234567890123456789012345678901234567890123456789012345678901234",
    )
    private val vectors = listOf(
        59L to listOf("94287082", "46119246", "90693936"),
        1111111109L to listOf("07081804", "68084774", "25091201"),
        1111111111L to listOf("14050471", "67062674", "99943326"),
        1234567890L to listOf("89005924", "91819424", "93441116"),
        2000000000L to listOf("69279037", "90698825", "38618901"),
        20000000000L to listOf("65353130", "77737706", "47863826"),
    )

    @Test
    fun codesMatchRfc6238Vectors() {
        seeds.entries.forEachIndexed { i, (algorithm, seed) ->
            val secret = Base32().encodeToString(seed.toByteArray())
            val otp = OtpCodeParser("otpauth://totp/rfc?secret=$secret&algorithm=$algorithm&digits=8").result!!
            for ((seconds, codes) in vectors) {
                assertEquals("$algorithm at $seconds", codes[i], otp.generateCode(seconds * 1000))
            }
        }
    }

    @Test
    fun itemShowsSixDigitCodeAndRemainingShareOfPeriod() {
        val item = OtpItem(OtpCodeParser("otpauth://totp/a?secret=JBSWY3DPEHPK3PXP").result!!)
        assertEquals(6, item.code.length)
        assertEquals(item.otpData.generateCode(), item.code)
        val expected = ((30_000 - System.currentTimeMillis() % 30_000) * 100 / 30_000).toInt()
        assertEquals(expected.toDouble(), item.progress.toDouble(), 1.0)
    }
}
