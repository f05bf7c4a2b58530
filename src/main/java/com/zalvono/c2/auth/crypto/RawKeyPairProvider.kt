package com.zalvono.c2.auth.crypto

import com.zalvono.c2.auth.interfaces.C2AuthKeyPairProvider
import com.zalvono.c2.auth.utils.getBase64Decoded
import java.security.KeyFactory
import java.security.KeyPair
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

/**
 * A [C2AuthKeyPairProvider] that provides a given [KeyPair].
 *
 * @property[keyPair] The [KeyPair] to be provided.
 */
class RawKeyPairProvider(private val keyPair: KeyPair) : C2AuthKeyPairProvider {
    /**
     * The same pair is returned on every call and is never regenerated.
     */
    override fun getKeyPair() = keyPair

    companion object {
        /**
         * Creates a [RawKeyPairProvider] from the Base64 encoded raw RSA keys.
         *
         * [publicKey] should be an X.509 encoded key and [privateKey] a PKCS#8 encoded key, both in Base64.
         *
         * @param[publicKey] The Base64 encoded public key.
         * @param[privateKey] The Base64 encoded private key.
         *
         * @return A [RawKeyPairProvider] with the given keys.
         */
        @Suppress("unused")
        fun fromBase64(publicKey: String, privateKey: String) = KeyFactory.getInstance("RSA").run {
            // Bad Base64 or a malformed key spec throws here, when the provider is built. The two
            // keys are not checked to belong together.
            RawKeyPairProvider(
                KeyPair(
                    generatePublic(X509EncodedKeySpec(publicKey.getBase64Decoded())),
                    generatePrivate(PKCS8EncodedKeySpec(privateKey.getBase64Decoded()))
                )
            )
        }
    }
}
