/*
 * Wraps libsodium through Lazysodium to provide Ed25519 signing key pairs, detached signatures,
 * secret-box encryption and sealed boxes, exchanging keys, signatures and ciphertexts as URL-safe
 * Base64 strings. Each function builds its own LazySodiumAndroid. Where the private
 * Base64URLEncoder is passed in, Lazysodium's string-based sign and seal calls read and write
 * URL-safe Base64 instead of hex. A key pair from generateKeyPair serves signing, verifying, seal
 * and sealOpen, with the Ed25519 keys converted to Curve25519 for sealing. encrypt and decrypt
 * instead expect a symmetric key in standard Base64.
 */
package com.zalvono.securesignin.login

import android.util.Base64
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid
import com.goterl.lazysodium.interfaces.MessageEncoder
import com.goterl.lazysodium.interfaces.SecretBox
import com.goterl.lazysodium.utils.Key
import com.goterl.lazysodium.utils.KeyPair
import com.zalvono.securesignin.backup.HashUtil

object SodiumHelper {

    /**
     * URL_SAFE replaces '+' and '/' with '-' and '_', and NO_WRAP omits line breaks, while padding
     * is kept. Encoding and decoding must use the same flags.
     */
    private const val BASE64_FLAG = Base64.URL_SAFE or Base64.NO_WRAP

    data class SodiumHelperKeyPair(val publicKey: String, val secretKey: String)

    /**
     * Produces an Ed25519 key pair made of a 32-byte public key and a 64-byte secret key, both
     * returned as URL-safe Base64.
     */
    fun generateKeyPair(): SodiumHelperKeyPair {
        val lazySodium = LazySodiumAndroid(SodiumAndroid())
        val keyPair = lazySodium.cryptoSignKeypair()
        val publicKeyBase64UrlEncoded = base64UrlEncode(keyPair.publicKey.asBytes)
        val secretKeyBase64UrlEncoded = base64UrlEncode(keyPair.secretKey.asBytes)
        return SodiumHelperKeyPair(publicKeyBase64UrlEncoded, secretKeyBase64UrlEncoded)
    }

    /**
     * The detached signature is returned as text encoded by Base64URLEncoder, and the secret key
     * must be the URL-safe Base64 string produced by generateKeyPair.
     */
    fun generateSignature(message: String, secretKey: String): String {
        val lazySodium = LazySodiumAndroid(SodiumAndroid(), Base64URLEncoder())
        val secretKeyByteArray = Key.fromBytes(base64UrlDecode(secretKey))
        return lazySodium.cryptoSignDetached(message, secretKeyByteArray)
    }

    /**
     * The signature is decoded with the same URL-safe encoder, so it must be in
     * generateSignature's format; the call returns false when the signature does not match the
     * message and key.
     */
    fun verifySignature(signature: String, message: String, publicKey: String): Boolean {
        val lazySodium = LazySodiumAndroid(SodiumAndroid(), Base64URLEncoder())
        val publicKeyByteArray = Key.fromBytes(base64UrlDecode(publicKey))
        return lazySodium.cryptoSignVerifyDetached(signature, message, publicKeyByteArray)
    }

    fun encrypt(message: String, secretKey: String): String {
        val lazySodium = LazySodiumAndroid(SodiumAndroid())
        // A fresh random nonce is drawn on each call, so encrypting the same message twice gives
        // different output.
        val nonce = lazySodium.nonce(SecretBox.NONCEBYTES)
        // Unlike the other functions, this one decodes the key as standard Base64 rather than
        // URL-safe Base64.
        val secretKeyByteArray = Key.fromBytes(Base64.decode(secretKey, Base64.NO_WRAP))
        val cipher = lazySodium.cryptoSecretBoxEasy(message, nonce, secretKeyByteArray)
        // This instance uses no custom encoder, so cryptoSecretBoxEasy returns hex, and toBinary
        // turns that hex back into bytes.
        val cipherByteArray = lazySodium.toBinary(cipher)
        // The output layout is the nonce followed by the ciphertext, encoded as URL-safe Base64,
        // and decrypt relies on this order.
        return base64UrlEncode(nonce + cipherByteArray)
    }

    fun decrypt(cipher: String, secretKey: String): String {
        val lazySodium = LazySodiumAndroid(SodiumAndroid())
        val cipherByteArray = base64UrlDecode(cipher)
        // The first NONCEBYTES bytes are the nonce and the rest is the ciphertext; input shorter
        // than NONCEBYTES makes copyOfRange throw.
        val nonce = cipherByteArray.copyOfRange(0, SecretBox.NONCEBYTES)
        val ciphertext = cipherByteArray.copyOfRange(SecretBox.NONCEBYTES, cipherByteArray.size)
        val secretKeyByteArray = Key.fromBytes(Base64.decode(secretKey, Base64.NO_WRAP))
        // The ciphertext is re-encoded as hex because this instance's string API uses Lazysodium's
        // default encoder.
        val decrypted = lazySodium.cryptoSecretBoxOpenEasy(
            lazySodium.toHexStr(ciphertext), nonce, secretKeyByteArray
        )
        return decrypted
    }

    fun seal(message: String, publicKey: String): String {
        val lazySodium = LazySodiumAndroid(SodiumAndroid(), Base64URLEncoder())
        val publicKeyByteArray = Key.fromBytes(base64UrlDecode(publicKey))
        // The conversion needs a KeyPair, so the public key fills both slots, and only the
        // converted public key is used afterwards.
        val keyPairEd25519 = KeyPair(publicKeyByteArray, publicKeyByteArray)
        val keyPairCurve25519 = lazySodium.convertKeyPairEd25519ToCurve25519(keyPairEd25519)
        // Seals an anonymous box to the Curve25519 form of the recipient's Ed25519 public key, and
        // the result is returned as URL-safe Base64 through the encoder.
        return lazySodium.cryptoBoxSealEasy(message, keyPairCurve25519.publicKey)
    }

    /**
     * Opens a result from seal by converting both URL-safe Base64 Ed25519 keys to Curve25519
     * before opening the sealed box.
     */
    fun sealOpen(cipher: String, publicKey: String, secretKey: String): String {
        val lazySodium = LazySodiumAndroid(SodiumAndroid(), Base64URLEncoder())
        val publicKeyByteArray = Key.fromBytes(base64UrlDecode(publicKey))
        val secretKeyByteArray = Key.fromBytes(base64UrlDecode(secretKey))
        val keyPairEd25519 = KeyPair(publicKeyByteArray, secretKeyByteArray)
        val keyPairCurve25519 = lazySodium.convertKeyPairEd25519ToCurve25519(keyPairEd25519)
        return lazySodium.cryptoBoxSealOpenEasy(cipher, keyPairCurve25519)
    }

    fun base64UrlEncode(input: ByteArray): String {
        return Base64.encodeToString(input, BASE64_FLAG)
    }

    fun base64UrlDecode(input: String): ByteArray {
        return Base64.decode(input, BASE64_FLAG)
    }

    /**
     * Serializes the object with HashUtil.toJson, then encodes the string's UTF-8 bytes as
     * URL-safe Base64.
     */
    fun jsonBase64UrlEncode(inputObject: Any): String {
        val inputString = HashUtil.toJson(inputObject)
        return base64UrlEncode(inputString.toByteArray())
    }

    /**
     * Adapter that lets Lazysodium's string-based calls use the same URL-safe Base64 flags as
     * base64UrlEncode and base64UrlDecode.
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
