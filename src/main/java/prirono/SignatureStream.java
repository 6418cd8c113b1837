/*
 * Payload sink that feeds each written byte into a java.security.Signature. The signature is set
 * up for verifying when given a public key, and for signing when given a private key. The
 * constructor throws KeyException unless exactly one key is supplied, and describe reports the
 * block size.
 */
package prirono;

import java.security.KeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public abstract class SignatureStream extends BinaryPayload
{
  protected final PublicKey verifyKey;
  protected final PrivateKey signKey;
  protected final Signature signer;
  protected final int blockSize;
  
  public SignatureStream(int blockSize, Signature signer, PublicKey verifyKey, PrivateKey signKey)
    throws KeyException
  {
    this.blockSize = blockSize;
    this.verifyKey = verifyKey;
    this.signKey = signKey;
    this.signer = signer;
    
    // Rejecting both or neither key leaves the signer initialised in exactly one mode before any
    // write.
    if (verifyKey != null) {
      if (signKey != null) {
        throw new KeyException("Both public and private");
      }
      signer.initVerify(verifyKey);
    }
    else {
      if (signKey == null) {
        throw new KeyException("Neither public nor private");
      }
      signer.initSign(signKey);
    }
  }
  
  @Override
  public final int describe() {
    return this.blockSize;
  }
  
  @Override
  public final int advance(int offset) {
    try {
      // Only the low 8 bits go in; 0x1FF feeds 0xFF, and 1 is returned for that single byte.
      this.signer.update((byte)offset);
    } catch (SignatureException x) {
      // SignatureException, raised for example when the signer is not initialised, is rethrown as
      // an unchecked RuntimeException.
      throw new RuntimeException(x);
    }
    return 1;
  }
  
  @Override
  public final int write(byte[] buf, int pos, int len) {
    try {
      this.signer.update(buf, pos, len);
    } catch (SignatureException x) {
      throw new RuntimeException(x);
    }
    // The whole length is reported, since update takes every byte of the range.
    return len;
  }
}
