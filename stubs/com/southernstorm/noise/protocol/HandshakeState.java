// Stands in for the Noise protocol library (com.southernstorm.noise.protocol, not served by any registry here):
// the two handshakes the app uses, Noise_IK and Noise_KK over 25519, ChaChaPoly and BLAKE2b, as the Noise
// specification (revision 34) defines them, on the JDK's X25519 and ChaCha20-Poly1305.
package com.southernstorm.noise.protocol;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** One side of an IK or KK handshake: write and read its two messages, then read the handshake hash. */
public class HandshakeState {
    public static final int INITIATOR = 1;
    public static final int RESPONDER = 2;
    private static final String IK = "Noise_IK_25519_ChaChaPoly_BLAKE2b";
    private static final String KK = "Noise_KK_25519_ChaChaPoly_BLAKE2b";
    /** The tokens of the first and the second message. */
    private static final String[][] IK_MESSAGES = {{"e", "es", "s", "ss"}, {"e", "ee", "se"}};
    private static final String[][] KK_MESSAGES = {{"e", "es", "ss"}, {"e", "ee", "se"}};

    private final String protocolName;
    private final int role;
    private final DHState localKeyPair = new DHState();
    private final DHState remotePublicKey = new DHState();
    private final DHState localEphemeral = new DHState();
    private final DHState remoteEphemeral = new DHState();
    private byte[] chainingKey;
    private byte[] hash;
    private byte[] cipherKey;
    private long nonce;
    private int messageIndex;

    public HandshakeState(String protocolName, int role) {
        if (!IK.equals(protocolName) && !KK.equals(protocolName)) {
            throw new IllegalArgumentException("unsupported protocol: " + protocolName);
        }
        if (role != INITIATOR && role != RESPONDER) {
            throw new IllegalArgumentException("unknown role: " + role);
        }
        this.protocolName = protocolName;
        this.role = role;
    }

    public DHState getLocalKeyPair() {
        return localKeyPair;
    }

    public DHState getRemotePublicKey() {
        return remotePublicKey;
    }

    /** Initialises the symmetric state and mixes in the static keys that the pattern's pre-messages name. */
    public void start() {
        byte[] name = protocolName.getBytes(StandardCharsets.US_ASCII);
        hash = name.length <= Blake2b.HASH_LENGTH ? Arrays.copyOf(name, Blake2b.HASH_LENGTH) : Blake2b.hash(name);
        chainingKey = hash.clone();
        cipherKey = null;
        nonce = 0;
        messageIndex = 0;
        mixHash(new byte[0]);
        DHState initiatorStatic = role == INITIATOR ? localKeyPair : remotePublicKey;
        DHState responderStatic = role == RESPONDER ? localKeyPair : remotePublicKey;
        if (KK.equals(protocolName)) {
            mixHash(initiatorStatic.getPublicKey());
        }
        mixHash(responderStatic.getPublicKey());
    }

    public int writeMessage(byte[] message, int messageOffset, byte[] payload, int payloadOffset, int payloadLength) {
        checkTurn(true);
        int at = messageOffset;
        for (String token : tokens()) {
            switch (token) {
                case "e":
                    localEphemeral.generateKeyPair();
                    byte[] e = localEphemeral.getPublicKey();
                    System.arraycopy(e, 0, message, at, e.length);
                    at += e.length;
                    mixHash(e);
                    break;
                case "s":
                    byte[] s = encryptAndHash(localKeyPair.getPublicKey());
                    System.arraycopy(s, 0, message, at, s.length);
                    at += s.length;
                    break;
                default:
                    mixDh(token);
            }
        }
        byte[] body = encryptAndHash(payload == null ? new byte[0] : Arrays.copyOfRange(payload, payloadOffset, payloadOffset + payloadLength));
        System.arraycopy(body, 0, message, at, body.length);
        messageIndex++;
        return at + body.length - messageOffset;
    }

    public int readMessage(byte[] message, int messageOffset, int messageLength, byte[] payload, int payloadOffset) {
        checkTurn(false);
        int at = messageOffset;
        int end = messageOffset + messageLength;
        for (String token : tokens()) {
            switch (token) {
                case "e":
                    remoteEphemeral.setPublicKey(message, at);
                    at += DHState.KEY_LENGTH;
                    mixHash(remoteEphemeral.getPublicKey());
                    break;
                case "s":
                    int length = DHState.KEY_LENGTH + (cipherKey == null ? 0 : 16);
                    remotePublicKey.setPublicKey(decryptAndHash(Arrays.copyOfRange(message, at, at + length)), 0);
                    at += length;
                    break;
                default:
                    mixDh(token);
            }
        }
        if (at > end) {
            throw new IllegalArgumentException("message too short");
        }
        byte[] body = decryptAndHash(Arrays.copyOfRange(message, at, end));
        System.arraycopy(body, 0, payload, payloadOffset, body.length);
        messageIndex++;
        return body.length;
    }

    public byte[] getHandshakeHash() {
        return hash.clone();
    }

    private String[] tokens() {
        return (IK.equals(protocolName) ? IK_MESSAGES : KK_MESSAGES)[messageIndex];
    }

    private void checkTurn(boolean writing) {
        if (hash == null || messageIndex > 1) {
            throw new IllegalStateException("no message is expected now");
        }
        boolean initiatorsTurn = messageIndex == 0;
        if (writing != (initiatorsTurn == (role == INITIATOR))) {
            throw new IllegalStateException(writing ? "it is the other side's turn to write" : "it is this side's turn to write");
        }
    }

    /** es, se, ee, ss: the first letter is the initiator's key, the second the responder's. */
    private void mixDh(String token) {
        boolean initiator = role == INITIATOR;
        char mine = initiator ? token.charAt(0) : token.charAt(1);
        char theirs = initiator ? token.charAt(1) : token.charAt(0);
        DHState local = mine == 'e' ? localEphemeral : localKeyPair;
        DHState remote = theirs == 'e' ? remoteEphemeral : remotePublicKey;
        mixKey(local.calculate(remote));
    }

    private void mixHash(byte[] data) {
        hash = Blake2b.hash(hash, data);
    }

    private void mixKey(byte[] inputKeyMaterial) {
        byte[] tempKey = Blake2b.hmac(chainingKey, inputKeyMaterial);
        chainingKey = Blake2b.hmac(tempKey, new byte[] {1});
        cipherKey = Arrays.copyOf(Blake2b.hmac(tempKey, chainingKey, new byte[] {2}), 32);
        nonce = 0;
    }

    private byte[] encryptAndHash(byte[] plaintext) {
        byte[] ciphertext = cipherKey == null ? plaintext : crypt(Cipher.ENCRYPT_MODE, plaintext);
        mixHash(ciphertext);
        return ciphertext;
    }

    private byte[] decryptAndHash(byte[] ciphertext) {
        byte[] plaintext = cipherKey == null ? ciphertext : crypt(Cipher.DECRYPT_MODE, ciphertext);
        mixHash(ciphertext);
        return plaintext;
    }

    private byte[] crypt(int mode, byte[] data) {
        byte[] iv = new byte[12];
        for (int i = 0; i < 8; i++) {
            iv[4 + i] = (byte) (nonce >>> (8 * i));
        }
        try {
            Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305", "SunJCE");
            cipher.init(mode, new SecretKeySpec(cipherKey, "ChaCha20"), new IvParameterSpec(iv));
            cipher.updateAAD(hash);
            byte[] out = cipher.doFinal(data);
            nonce++;
            return out;
        } catch (javax.crypto.AEADBadTagException e) {
            throw new IllegalArgumentException("message authentication failed", e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
