package com.zalvono.c2.auth.interfaces

interface C2AuthSignProvider {

    /**
     * Signing may block, and an interrupt surfaces as InterruptedException.
     */
    @Throws(InterruptedException::class)
    fun sign(string: String): String

    fun exportPublicKey(): String

    fun interface Factory {
        fun create(keyPairProvider: C2AuthKeyPairProvider): C2AuthSignProvider
    }
}
