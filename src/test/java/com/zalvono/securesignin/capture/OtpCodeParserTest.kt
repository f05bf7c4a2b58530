package com.zalvono.securesignin.capture

import com.zalvono.securesignin.capture.CodeParser.CodeError
import com.zalvono.securesignin.capture.CodeParser.InvalidCodeException
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import org.apache.commons.codec.binary.Base32
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class OtpCodeParserTest {

    private fun error(uri: String) = assertThrows(InvalidCodeException::class.java) { OtpCodeParser(uri) }.codeError

    @Test
    fun totpLinkGivesEntryWithIssuerFromParameterOrLabel() {
        val byParam = OtpCodeParser("otpauth://totp/Label:alice@example.com?secret=JBSWY3DPEHPK3PXP&issuer=Acme&algorithm=SHA256&digits=8&period=60&hwid=h1").result!!
        assertEquals("alice@example.com", byParam.label)
        assertEquals("Acme", byParam.issuer)
        assertEquals("JBSWY3DPEHPK3PXP", byParam.secret)
        assertEquals(HmacAlgorithm.SHA256, byParam.algorithm)
        assertEquals(8, byParam.digits)
        assertEquals(60L, byParam.period)
        assertEquals("h1", byParam.hwId)

        val byLabel = OtpCodeParser("OTPAUTH://totp/GitHub:bob?secret=jbsw y3dp").result!!
        assertEquals("GitHub" to "bob", byLabel.issuer to byLabel.label)
        assertEquals("JBSWY3DP", byLabel.secret)
        assertEquals(HmacAlgorithm.SHA1 to 6, byLabel.algorithm to byLabel.digits)

        val plain = OtpCodeParser("otpauth://totp/carol?secret=JBSWY3DPEHPK3PXP").result!!
        assertEquals("" to "carol", plain.issuer to plain.label)
    }

    @Test
    fun rejectedLinksCarryTheirErrorKind() {
        assertEquals(CodeError.NOT_OTP_SCHEME, error("https://example.com/totp/alice?secret=JBSWY3DPEHPK3PXP"))
        assertEquals(CodeError.NOT_SUPPORT_TYPE, error("otpauth://hotp/alice?secret=JBSWY3DPEHPK3PXP&counter=1"))
        assertEquals(CodeError.NOT_SUPPORT_TYPE, error("otpauth://totp/alice?secret=JBSWY3DPEHPK3PXP&algorithm=MD5"))
        assertEquals(CodeError.NOT_SUPPORT_TYPE, error("otpauth://totp/alice?secret=JBSWY3DPEHPK3PXP&digits=7"))
        assertEquals(CodeError.INVALID_FORMAT, error("otpauth://totp/alice"))
        assertEquals(CodeError.INVALID_FORMAT, error("otpauth://totp/?secret=JBSWY3DPEHPK3PXP"))
        assertEquals(CodeError.NOT_SUPPORT_TYPE, error("otpauth://totp/alice?secret=JBSW1!"))
    }

    @Test
    fun strictKeyCheckRefusesKeysThatDoNotRoundTrip() {
        assertEquals("JBSWY3DPEHPK3PXP", OtpCodeParser.validateSecretKey("jbsw y3dp ehpk 3pxp", isStrict = true))
        assertEquals(Base32().encodeToString(Base32().decode("JBSWY3DPE")), OtpCodeParser.validateSecretKey("JBSWY3DPE"))
        assertThrows(InvalidCodeException::class.java) { OtpCodeParser.validateSecretKey("JBSWY3DPE", isStrict = true) }
        assertThrows(InvalidCodeException::class.java) { OtpCodeParser.validateSecretKey("   ") }
    }
}
