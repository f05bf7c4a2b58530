package com.zalvono.c2.auth.crypto

import com.zalvono.c2.auth.interfaces.C2AuthKeyPairProvider
import com.zalvono.c2.auth.interfaces.C2AuthSignProvider
import com.zalvono.c2.auth.utils.encodeRSAPublicKeyToPkcs1
import com.zalvono.c2.auth.utils.getBase64
import java.security.KeyPair
import java.security.Signature
import java.security.interfaces.RSAPublicKey

/**
 * The class handles signing with the key pair of a [C2AuthKeyPairProvider].
 *
 * If you need a custom C2 account implementation, it's likely you also need to create your own [C2AuthSignProvider].
 *
 * @constructor Creates a [DefaultSignProvider].
 * @param keyPairProvider The source of the key pair.
 */
class DefaultSignProvider(private val keyPairProvider: C2AuthKeyPairProvider) : C2AuthSignProvider {
    /**
     * Read once at construction, so later keystore changes are not seen until reloadKeyPair is
     * called.
     */
    private var keyPair: KeyPair = keyPairProvider.getKeyPair()
    /**
     * Delays are in milliseconds. There are five attempts, the first one immediate, with up to
     * 3000 ms of waiting before giving up.
     */
    private val signRetryDelays = arrayOf<Long>(0, 200, 400, 800, 1600)

    @Throws(InterruptedException::class)
    override fun sign(string: String): String {
        // Waits before each attempt and returns the first successful signature.
        val throwables = mutableListOf<Throwable>()
        for (delay in signRetryDelays) {
            Thread.sleep(delay)
            try {
                return signInternal(string)
            } catch (e: Throwable) {
                throwables.add(e)
            }
        }
        throw CryptoSignException(throwables)
    }

    /**
     * Digest and padding must match what the key was created for.
     */
    private fun signInternal(string: String) = Signature.getInstance("SHA256withRSA").run {
        initSign(keyPair.private)
        // Kotlin's toByteArray encodes as UTF-8, so the verifier must hash the same UTF-8 bytes.
        update(string.toByteArray())
        sign().getBase64()
    }

    override fun exportPublicKey() = encodeRSAPublicKeyToPkcs1(keyPair.public as RSAPublicKey).getBase64()

    fun reloadKeyPair() {
        keyPair = keyPairProvider.getKeyPair()
    }

    /**
     * The message lists every attempt, and the cause is the last failure.
     */
    private class CryptoSignException(throwables: List<Throwable>) : Throwable(
        throwables.mapIndexed { i, throwable -> "[Attempt #${i + 1}]: \n$throwable" }
            .joinToString("\n")
            .run { "Failed to sign. Causes:\n$this" },
        throwables.lastOrNull()
    )

    /**
     * A [C2AuthSignProvider.Factory] that creates [DefaultSignProvider]s.
     *
     * For customized [C2AuthSignProvider] implementations, create your own [C2AuthSignProvider.Factory] as needed.
     */
    object Factory : C2AuthSignProvider.Factory {
        override fun create(keyPairProvider: C2AuthKeyPairProvider) = DefaultSignProvider(keyPairProvider)
    }
}
