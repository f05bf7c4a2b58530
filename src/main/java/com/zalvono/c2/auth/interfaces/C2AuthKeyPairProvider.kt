package com.zalvono.c2.auth.interfaces

import java.security.KeyPair

/**
 * Supplies the key pair that a C2AuthSignProvider is created from.
 */
interface C2AuthKeyPairProvider {

    fun getKeyPair(): KeyPair
}
