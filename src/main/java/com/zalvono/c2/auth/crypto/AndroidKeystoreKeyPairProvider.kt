package com.zalvono.c2.auth.crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.zalvono.c2.auth.interfaces.C2AuthKeyPairProvider
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey

private const val PROVIDER = "AndroidKeyStore"

/**
 * A [C2AuthKeyPairProvider] that uses Android Keystore to generate and store keys.
 * @property[alias] The alias of the key to be generated and stored.
 */
class AndroidKeystoreKeyPairProvider(
    private val alias: String
) : C2AuthKeyPairProvider {
    private val keyStore: KeyStore by lazy {
        KeyStore.getInstance(PROVIDER).apply {
            // AndroidKeyStore must be loaded before any lookup, and it takes no input stream, so
            // null is passed.
            load(null)
        }
    }

    override fun getKeyPair(): KeyPair {
        // Keystore keys carry no password, so null is passed; a missing entry or a non-private key
        // becomes null.
        val privateKey = keyStore.getKey(alias, null) as? PrivateKey
        val publicKey = keyStore.getCertificate(alias)?.publicKey
        // Both halves must be present; otherwise a new pair is generated under the same alias,
        // replacing any partial entry.
        return if (privateKey != null && publicKey != null) {
            KeyPair(publicKey, privateKey)
        } else {
            generateKeyPair()
        }
    }

    /**
     * Deletes the key pair from the key store.
     *
     * A new key pair is generated the next time [getKeyPair] is called.
     */
    @Suppress("unused")
    fun revokeKeyPair() {
        keyStore.deleteEntry(alias)
    }

    private fun generateKeyPair(): KeyPair =
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, PROVIDER)
            .apply {
                val spec = KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_SIGN
                ).apply {
                    // The key only permits SHA-256 with PKCS#1 padding, so signing must use a
                    // matching algorithm such as SHA256withRSA.
                    setKeySize(1024)
                    setDigests(KeyProperties.DIGEST_SHA256)
                    setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                }.build()

                initialize(spec)
            }.genKeyPair()
}
