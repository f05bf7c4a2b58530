package com.zalvono.c2.auth.login

import com.zalvono.c2.auth.crypto.AndroidKeystoreKeyPairProvider
import com.zalvono.c2.auth.crypto.RawKeyPairProvider
import com.zalvono.c2.auth.host.C2Host
import com.zalvono.c2.auth.interfaces.C2AuthKeyPairProvider
import com.zalvono.c2.auth.utils.getBase64
import java.security.KeyPairGenerator

sealed interface C2AuthLoginState {

    val c2Host: C2Host

    fun toKeyPairProvider(): C2AuthKeyPairProvider

    data class KeystoreAlias(
        override val c2Host: C2Host,
        val alias: String
    ) : C2AuthLoginState {

        override fun toKeyPairProvider(): AndroidKeystoreKeyPairProvider {
            return AndroidKeystoreKeyPairProvider(alias)
        }
    }

    data class Raw(
        override val c2Host: C2Host,
        val publicKey: String,
        val privateKey: String
    ) : C2AuthLoginState {

        override fun toKeyPairProvider(): RawKeyPairProvider {
            return RawKeyPairProvider.fromBase64(publicKey, privateKey)
        }

        companion object {
            fun generate(c2Host: C2Host): Raw {
                // Fresh RSA pair, kept as Base64 text so it can be serialized.
                val keyPair = KeyPairGenerator.getInstance("RSA").apply {
                    initialize(1024)
                }.genKeyPair()

                return Raw(
                    c2Host,
                    keyPair.public.getBase64(),
                    keyPair.private.getBase64()
                )
            }
        }
    }

    companion object {
        /**
         * Format is TYPE:hostname:content, and Raw content is publicKey@privateKey, for example
         * "RAW:h:pk@sk".
         */
        fun C2AuthLoginState.serialize(): String {
            return when (this) {
                is KeystoreAlias -> "${Type.KEYSTORE_ALIAS}:${c2Host.hostname}:${alias}"
                is Raw -> "${Type.RAW}:${c2Host.hostname}:${publicKey}@${privateKey}"
            }
        }

        fun deserialize(str: String): C2AuthLoginState {
            // Lazy groups split at the first two colons, so content may hold colons or newlines:
            // "KEYSTORE_ALIAS:h:a:b" gives alias "a:b".
            val result = Regex(
                "^(.+?):(.+?):(.*)",
                RegexOption.DOT_MATCHES_ALL
            ).matchEntire(str)
                ?: throw IllegalArgumentException("invalid serialized login state")

            val type = result.groupValues[1]
            val host = C2Host.fromKnownHostname(result.groupValues[2])
            val content = result.groupValues[3]

            return when (type) {
                Type.KEYSTORE_ALIAS.name -> {
                    KeystoreAlias(host, content)
                }
                Type.RAW.name -> {
                    // Exactly one '@' is required, so a key containing '@' fails here.
                    val splitStr = content.split("@")
                    if (splitStr.size != 2) {
                        throw IllegalArgumentException("invalid serialized raw login state")
                    }

                    Raw(host, splitStr[0], splitStr[1])
                }
                else -> {
                    throw IllegalArgumentException("unknown login state type '$type'")
                }
            }
        }

        /**
         * Enum names are written into stored strings, so renaming one makes saved states
         * unreadable.
         */
        private enum class Type {
            KEYSTORE_ALIAS, RAW
        }
    }
}
