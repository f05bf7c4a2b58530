/*
 * Wraps Lazysodium calls for Ed25519 signing, secret-box encryption and sealed boxes, passing keys
 * and binary results around as Base64 strings. Each public method builds its own LazySodiumAndroid
 * instance. Those given a Base64URLEncoder take and return signatures and ciphertext as URL-safe
 * Base64, while encrypt and decrypt use the hex default and convert the bytes themselves. Keys
 * from generateKeyPair serve signing, verification and the sealed-box pair, which converts them to
 * Curve25519 first.
 */
package com.zalvono.sylibx.login.amfa

import android.util.Base64
import com.google.gson.GsonBuilder
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid
import com.goterl.lazysodium.exceptions.SodiumException
import com.goterl.lazysodium.interfaces.MessageEncoder
import com.goterl.lazysodium.utils.Key
import com.goterl.lazysodium.utils.KeyPair

object SodiumHelper {
    /**
     * URL_SAFE swaps + and / for - and _, and NO_WRAP drops line breaks; padding stays, so a
     * 32-byte key encodes to 44 characters.
     */
    private const val BASE64_FLAG =
        android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
    data class SodiumHelperKeyPair(
        val publicKey: String,
        val secretKey: String
    )

    @Throws(SodiumException::class)
    fun generateKeyPair(): SodiumHelperKeyPair {
        val lazySodium = LazySodiumAndroid(SodiumAndroid())
        val keyPair = lazySodium.cryptoSignKeypair()
        return SodiumHelperKeyPair(
            publicKey = base64UrlEncode(keyPair.publicKey.asBytes),
            secretKey = base64UrlEncode(keyPair.secretKey.asBytes)
        )
    }

    @Throws(SodiumException::class)
    fun generateSignature(message: String, secretKey: String): String {
        // With Base64URLEncoder, the detached 64-byte signature comes back as 88 URL-safe Base64
        // characters.
        val lazySodium = LazySodiumAndroid(SodiumAndroid(), Base64URLEncoder())
        return lazySodium.cryptoSignDetached(
            message,
            Key.fromBytes(base64UrlDecode(secretKey))
        )
    }

    fun verifySignature(signature: String, message: String, publicKey: String): Boolean {
        // The same encoder decodes the signature, so it must be URL-safe Base64 as
        // generateSignature produces; a wrong message, key or signature gives false.
        val lazySodium = LazySodiumAndroid(SodiumAndroid(), Base64URLEncoder())
        return lazySodium.cryptoSignVerifyDetached(
            signature,
            message,
            Key.fromBytes(base64UrlDecode(publicKey))
        )
    }

    @Throws(SodiumException::class)
    fun encrypt(message: String, secretKey: String): String {
        val lazySodium = LazySodiumAndroid(SodiumAndroid())
        // generate a random 24-byte nonce
        val nonce = lazySodium.nonce(24)
        // convert nonce and cipher to byte
        val cipherResult = lazySodium.cryptoSecretBoxEasy(message, nonce, Key.fromBytes(
            Base64.decode(secretKey, Base64.NO_WRAP)
        ))
        // This instance has no custom encoder, so the secret-box result arrives as hex, and
        // toBinary turns it back into bytes before the nonce is prepended.
        val cipher = lazySodium.toBinary(cipherResult)
        // decrypt reads this layout back with the nonce first. For example, a 5-byte message plus
        // a 16-byte MAC is 21 bytes, and the 24-byte nonce makes 45 bytes, which encode to 60
        // characters.
        val encryptedMessage = nonce + cipher
        return base64UrlEncode(encryptedMessage)
    }

    @Throws(SodiumException::class)
    fun decrypt(cipher: String, secretKey: String): String {
        val lazySodium = LazySodiumAndroid(SodiumAndroid())
        // Input shorter than 24 bytes makes the copyOfRange calls below throw
        // IndexOutOfBoundsException.
        val encryptedCipher = base64UrlDecode(cipher)
        // get nonce from the encrypted message
        val nonce: ByteArray = encryptedCipher.copyOfRange(0, 24)
        val cipherHex: String = lazySodium.toHexStr(
            encryptedCipher.copyOfRange(
                24,
                encryptedCipher.size
            )
        )
        return lazySodium.cryptoSecretBoxOpenEasy(cipherHex, nonce, Key.fromBytes(Base64.decode(secretKey, Base64.NO_WRAP)))
    }

    @Throws(SodiumException::class)
    fun seal(message: String, publicKey: String): String {
        // Sealed boxes need a Curve25519 public key, so the Ed25519 key is converted and only the
        // converted public half is used.
        val lazySodium = LazySodiumAndroid(SodiumAndroid(), Base64URLEncoder())
        return lazySodium.cryptoBoxSealEasy(
            message,
            lazySodium.convertKeyPairEd25519ToCurve25519(
                KeyPair(
                    Key.fromBytes(base64UrlDecode(publicKey)),
                    Key.fromBytes(base64UrlDecode(publicKey))
                )
            ).publicKey
        )
    }

    @Throws(SodiumException::class)
    fun sealOpen(cipher: String, publicKey: String, secretKey: String): String {
        // Both halves are converted to Curve25519 to match the key seal encrypted to; the cipher
        // must be the URL-safe Base64 that seal returns.
        val lazySodium = LazySodiumAndroid(SodiumAndroid(), Base64URLEncoder())
        return lazySodium.cryptoBoxSealOpenEasy(
            cipher,
            lazySodium.convertKeyPairEd25519ToCurve25519(
                KeyPair(Key.fromBytes(base64UrlDecode(publicKey)), Key.fromBytes(base64UrlDecode(secretKey)))
            )
        )
    }

    private fun base64UrlEncode(input: ByteArray): String {
        return Base64.encodeToString(input, BASE64_FLAG)
    }

    private fun base64UrlDecode(input: String): ByteArray {
        return Base64.decode(input, BASE64_FLAG)
    }
    /**
     * disableHtmlEscaping keeps characters such as < > = literal instead of escaping them, and
     * toByteArray encodes the JSON as UTF-8 before Base64.
     */
    fun jsonBase64UrlEncode(inputObject: Any): String {
        val jsonString = GsonBuilder().disableHtmlEscaping().create().toJson(inputObject)
        return base64UrlEncode(jsonString.toByteArray())
    }

    /**
     * Used as the library's MessageEncoder so that methods exchanging binary as text use URL-safe
     * Base64.
     */
    private class Base64URLEncoder : MessageEncoder {
        override fun encode(cipher: ByteArray): String {
            return base64UrlEncode(cipher)
        }

        override fun decode(cipher: String): ByteArray {
            return base64UrlDecode(cipher)
        }
    }
}
