/*
 * Parses an otpauth URI into OtpData during construction, so building the parser either sets
 * result or throws InvalidCodeException. The init block hands the parsed Uri to parse, which
 * checks the scheme and then branches on the authority. The totp branch reads the account and
 * issuer from a '/issuer:account' path, reads the remaining fields from the query with defaults,
 * and normalises the secret through validateSecretKey. The hotp branch only checks the counter and
 * then always rejects the code.
 */
package com.zalvono.securesignin.capture

import android.net.Uri
import android.util.Log
import com.zalvono.securesignin.otp.OtpData
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import java.util.Locale
import org.apache.commons.codec.binary.Base32

class OtpCodeParser(uriString: String) : CodeParser() {

    /**
     * Only the totp branch assigns this, and every other path throws, so any instance that
     * finishes construction holds a non-null value.
     */
    var result: OtpData? = null

    init {
        val uri = Uri.parse(uriString)
        parse(uri)
    }

    override fun parse(uri: Uri) {
        // Only the scheme is lowercased; the authority comparison below is case-sensitive, so
        // 'TOTP' ends in the invalid-authority error.
        val scheme = uri.scheme?.lowercase(Locale.US)
        val path = uri.path?.trim { it <= ' ' }
        val authority = uri.authority

        if (scheme != OTP_SCHEME) {
            throw InvalidCodeException(
                "Invalid or missing scheme in uri",
                CodeError.NOT_OTP_SCHEME
            )
        }

        if ("totp" == authority) {
            val userAccount = getAccountNameInPath(path)
                ?: throw InvalidCodeException("Missing user account in uri", CodeError.INVALID_FORMAT)

            val algorithmName = uri.getQueryParameter(ALGORITHM_PARAM) ?: "SHA1"
            val algorithm: HmacAlgorithm = try {
                // valueOf matches enum constant names exactly, so an unknown or differently cased
                // name is reported as unsupported.
                HmacAlgorithm.valueOf(algorithmName)
            } catch (e: Exception) {
                e.printStackTrace()
                throw InvalidCodeException("Algorithm not support", CodeError.NOT_SUPPORT_TYPE)
            }

            // The query issuer wins over the path prefix; with neither present, the issuer is an
            // empty string rather than null.
            val issuer = uri.getQueryParameter(ISSUER_PARAM)
                ?: getIssuerInPath(path)
                ?: ""

            val digitsText = uri.getQueryParameter(DIGITS_PARAM) ?: "6"
            val digits = digitsText.toIntOrNull()
                ?: throw InvalidCodeException("Invalid digits in uri", CodeError.INVALID_FORMAT)
            if (digits != 6 && digits != 8)
                throw InvalidCodeException("Digits Not supported: $digits", CodeError.NOT_SUPPORT_TYPE)

            val period = (uri.getQueryParameter(PERIOD_PARAM) ?: "30").toLongOrNull()
                ?: throw InvalidCodeException("Invalid period in uri", CodeError.INVALID_FORMAT)
            // No category is given, so this uses the default NOT_SUPPORT_TYPE; period=4 is
            // rejected, period=5 accepted.
            if (period < 5)
                throw InvalidCodeException("Period Not supported: $period")

            val secretKey = uri.getQueryParameter(SECRET_PARAM)
                ?: throw InvalidCodeException("Missing secret key", CodeError.INVALID_FORMAT)

            val validatedSecretKey = validateSecretKey(secretKey)

            // Optional; passed through as null when the query has no hwid.
            val hardwareId = uri.getQueryParameter(HARDWARE_ID_PARAM)

            result = OtpData(
                "",
                userAccount,
                issuer,
                validatedSecretKey,
                "totp",
                algorithm,
                0,
                digits,
                period,
                hardwareId,
            )

            Log.d(TAG, result.toString())

        } else if ("hotp" == authority) {
            val counter = uri.getQueryParameter(COUNTER_PARAM)

            if (null != counter) {
                try {
                    // The parsed counter is only checked, never kept; a malformed value throws
                    // with the default category, while a valid or missing one still reaches the
                    // HOTP rejection.
                    counter.toInt()
                } catch (nfe: NumberFormatException) {
                    throw InvalidCodeException("Invalid counter in uri")
                }
            }

            throw InvalidCodeException("Not support HOTP", CodeError.NOT_SUPPORT_TYPE)
        } else {
            throw InvalidCodeException(
                "Invalid or missing authority in uri",
                CodeError.INVALID_FORMAT
            )
        }
    }

    companion object {
        private const val OTP_SCHEME = "otpauth"
        private const val ALGORITHM_PARAM = "algorithm"
        private const val SECRET_PARAM = "secret"
        private const val ISSUER_PARAM = "issuer"
        private const val DIGITS_PARAM = "digits"
        private const val PERIOD_PARAM = "period"
        private const val COUNTER_PARAM = "counter"
        private const val HARDWARE_ID_PARAM = "hwid"
        private val TAG = "javaClass"

        private fun getIssuerInPath(path: String?): String? {
            if (path == null) {
                return null
            }

            // A missing leading slash yields null, and the caller falls back to an empty issuer.
            if (!path.startsWith("/")) {
                return null
            }

            val index = path.indexOf(':')

            // '/Issuer:user' gives 'Issuer'; a path without a colon gives null.
            return if (index >= 0) {
                path.substring(1, index)
            } else null
        }

        private fun getAccountNameInPath(path: String?): String? {
            if (path == null) {
                return null
            }

            if (!path.startsWith("/")) {
                return null
            }

            // indexOf returns -1 when there is no colon, so it+1 is 0 and the substring starts
            // after the slash: '/user' gives 'user' and '/Issuer:user' gives 'user'. A blank
            // remainder becomes null, which parse turns into a missing-account error.
            return path.indexOf(':')
                .plus(1)
                .let {
                    path.substring(if (it == 0) 1 else it)
                }.trim { it <= ' ' }.ifEmpty { null }
        }

        fun validateSecretKeyOrNull(secret: String?, isStrict: Boolean = false): String? {
            if (secret == null) return null
            return try {
                // Every failure, including InvalidCodeException, is turned into a null return.
                validateSecretKey(secret, isStrict)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * @param input the input secret key
         * @param isStrict the lengths must match exactly
         * @return the valid secret key
         */
        @Throws(InvalidCodeException::class)
        fun validateSecretKey(input: String, isStrict: Boolean = false): String {
            // Removing spaces first lets grouped secrets such as 'ABCD EFGH' pass the alphabet
            // check.
            val secret = input.replace(" ", "")
            if (secret.isEmpty()) throw InvalidCodeException("Secret key cannot be empty")

            if (!Base32().isInAlphabet(secret)) {
                throw InvalidCodeException("Secret key has characters not in base32 Alphabet")
            }

            return try {
                Base32().run {
                    // Decoding and re-encoding yields a canonical, padded form, which is what
                    // callers store.
                    encodeToString(decode(secret))
                }.also { result ->
                    if (isStrict) {
                        // Padding is ignored on both sides: 10 characters decode to 6 bytes and
                        // re-encode to 10 characters plus padding, so they pass, but 9 characters
                        // decode to 5 bytes and re-encode to 8, so they fail.
                        if (secret.replace("=", "").length != result.replace("=", "").length) {
                            throw InvalidCodeException("secret key is not a valid base32")
                        }
                    }
                    // A secret for which OtpData cannot generate a non-empty code is rejected.
                    if (OtpData("", "", "", result).generateCode().isEmpty()) {
                        throw InvalidCodeException("Secret key is empty")
                    }
                }

            } catch (e: InvalidCodeException) {
                // Rethrown unchanged so its message and category are not replaced by the generic
                // wrapper below.
                throw e
            } catch (e: Exception) {
                throw InvalidCodeException("Invalid secret key", cause = e)
            }
        }
    }

}
