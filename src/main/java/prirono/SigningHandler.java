/*
 * SignatureStream that emits the signer's signature bytes when written. The constructor passes
 * 256, the algorithm and both keys to the base and may throw KeyException. A SignatureException
 * during signing is rethrown wrapped in a RuntimeException.
 */
package prirono;

import java.security.KeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Writes the signature produced by the signer.
 */
public final class SigningHandler
  extends SignatureStream
{
    @Override
    public void writeTo(prirono.util.ByteConsumer consumer)
    {
        // By the Signature contract, sign() resets the signer, so a later writeTo signs only data
        // fed after this call.
        try { consumer.write(signer.sign()); }
        catch (SignatureException ex) { throw new RuntimeException(ex); }
    }

    SigningHandler(Signature signature, PublicKey pub, PrivateKey priv)
      throws KeyException
    {
        super(256, signature, pub, priv);
    }

}
