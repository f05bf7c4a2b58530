/*
 * Runs the initiator side of a Noise handshake whose keys and messages travel as URL-safe,
 * unpadded, unwrapped Base64 text. Call one init overload first; both start the handshake. Then
 * write builds the first message and read takes the reply.
 */
package com.zalvono.sylibx.login.codeauth

import android.util.Base64
import com.southernstorm.noise.protocol.HandshakeState

/**
 * Helper class for generating and parsing Noise handshake messages
 */
class NoiseHelper {
    private lateinit var hs: HandshakeState
    private lateinit var localPublicKey: ByteArray
    private lateinit var localSecretKey: ByteArray

    /**
     * rs is the remote static public key; a fresh local key pair is made and the IK pattern is
     * used.
     */
    fun init(rs: String): NoiseHelper {
        val rsData = Base64.decode(rs, BASE_64_FLAG)

        hs = HandshakeState("Noise_IK_25519_ChaChaPoly_BLAKE2b", HandshakeState.INITIATOR)
        hs.remotePublicKey.setPublicKey(rsData, 0)
        hs.localKeyPair.generateKeyPair()
        localPublicKey = hs.localKeyPair.publicKey
        localSecretKey = hs.localKeyPair.privateKey
        hs.start()

        return this
    }

    /**
     * Uses KK with a stored local key pair, so the key getters stay unset and throw
     * UninitializedPropertyAccessException.
     */
    fun init(noise: NoiseData): NoiseHelper {
        val rsData = Base64.decode(noise.rs, BASE_64_FLAG)
        val pkData = Base64.decode(noise.pk, BASE_64_FLAG)
        val skData = Base64.decode(noise.sk, BASE_64_FLAG)

        hs = HandshakeState("Noise_KK_25519_ChaChaPoly_BLAKE2b", HandshakeState.INITIATOR)
        hs.remotePublicKey.setPublicKey(rsData, 0)
        hs.localKeyPair.setPublicKey(pkData, 0)
        hs.localKeyPair.setPrivateKey(skData, 0)
        hs.start()

        return this
    }

    fun write(): String {
        val message = ByteArray(BUFFER_LENGTH)
        // A null payload of length zero means the message carries only handshake data; len is the
        // byte count written into the 4096-byte buffer.
        val len: Int = hs.writeMessage(message, 0, null, 0, 0)
        return Base64.encodeToString(message, 0, len, BASE_64_FLAG)
    }

    fun read(message: String): String {
        val payload = ByteArray(BUFFER_LENGTH)
        val msgData = Base64.decode(message, BASE_64_FLAG)
        // The decrypted payload is discarded; only the handshake hash is returned, in Base64.
        hs.readMessage(msgData, 0, msgData.size, payload, 0)
        return Base64.encodeToString(hs.handshakeHash, BASE_64_FLAG)
    }

    fun getPublicKeyString(): String {
        return Base64.encodeToString(localPublicKey, BASE_64_FLAG)
    }

    fun getPrivateKeyString(): String {
        return Base64.encodeToString(localSecretKey, BASE_64_FLAG)
    }

    companion object {
        private const val BASE_64_FLAG = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        private const val BUFFER_LENGTH = 4096
    }
}
