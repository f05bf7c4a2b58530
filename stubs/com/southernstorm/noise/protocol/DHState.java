// Stands in for the Noise protocol library (com.southernstorm.noise.protocol, not served by any registry here):
// a Curve25519 key pair on the JDK's X25519.
package com.southernstorm.noise.protocol;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.XECPrivateKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import javax.crypto.KeyAgreement;

/** A Curve25519 key pair, or just a public key, in the raw 32-byte little-endian form Noise uses. */
public class DHState {
    static final int KEY_LENGTH = 32;
    private byte[] publicKey;
    private byte[] privateKey;

    public void generateKeyPair() {
        try {
            java.security.KeyPair pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            privateKey = ((XECPrivateKey) pair.getPrivate()).getScalar().orElseThrow();
            publicKey = fromU(((XECPublicKey) pair.getPublic()).getU());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void setPublicKey(byte[] key, int offset) {
        publicKey = Arrays.copyOfRange(key, offset, offset + KEY_LENGTH);
    }

    /** Sets the private key and derives its public key. */
    public void setPrivateKey(byte[] key, int offset) {
        privateKey = Arrays.copyOfRange(key, offset, offset + KEY_LENGTH);
        byte[] basePoint = new byte[KEY_LENGTH];
        basePoint[0] = 9;
        publicKey = calculate(privateKey, basePoint);
    }

    public byte[] getPublicKey() {
        return publicKey == null ? null : publicKey.clone();
    }

    public byte[] getPrivateKey() {
        return privateKey == null ? null : privateKey.clone();
    }

    boolean hasPublicKey() {
        return publicKey != null;
    }

    boolean hasPrivateKey() {
        return privateKey != null;
    }

    /** The shared secret of this private key and the other side's public key. */
    byte[] calculate(DHState publicState) {
        return calculate(privateKey, publicState.publicKey);
    }

    private static byte[] calculate(byte[] privateKey, byte[] publicKey) {
        try {
            KeyFactory factory = KeyFactory.getInstance("X25519");
            PrivateKey priv = factory.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, privateKey));
            byte[] be = reverse(publicKey);
            be[0] &= 0x7f;
            PublicKey pub = factory.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, be)));
            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(priv);
            agreement.doPhase(pub, true);
            return agreement.generateSecret();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] fromU(BigInteger u) {
        byte[] be = u.toByteArray();
        byte[] out = new byte[KEY_LENGTH];
        for (int i = 0; i < KEY_LENGTH && i < be.length; i++) {
            out[i] = be[be.length - 1 - i];
        }
        return out;
    }

    private static byte[] reverse(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }
}
