/*
 * Derives the X25519 public key from a private key using the platform's XDH key factory and X25519
 * key agreement, and keeps both keys as TunnelKeys.
 */
package keys;

import crypto.TunnelKey;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;

import javax.crypto.KeyAgreement;

/**
 * The private key with its X25519 public key: the private key times the base point 9.
 */
public final class TunnelKeyPair {
    public final TunnelKey privateKey;
    public final TunnelKey publicKey;

    public TunnelKeyPair(TunnelKey privateKey) {
        this.privateKey = privateKey;
        try {
            KeyFactory factory = KeyFactory.getInstance("XDH");
            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(factory.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, privateKey.bytes)));
            // Passing true marks this as the last phase, which generateSecret requires before it
            // can run.
            agreement.doPhase(factory.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, BigInteger.valueOf(9))), true);
            // An X25519 result is 32 bytes, so TunnelKey's length check passes.
            this.publicKey = new TunnelKey(agreement.generateSecret());
        } catch (GeneralSecurityException e) {
            // Checked security exceptions, such as a provider without XDH, become an unchecked
            // exception that keeps the cause.
            throw new IllegalStateException(e);
        }
    }
}
