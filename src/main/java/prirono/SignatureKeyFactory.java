/*
 * Turns a type code plus key bytes read from a ByteSource into a crypto stage. The stage is an MD5
 * or SHA-1 digest, a SHA1withDSA or SHA1withRSA signature handler holding either a public or a
 * private key, or an RSA PKCS#1 decrypting cipher. Keys are read as fixed-length unsigned
 * big-endian integers, and each Signature comes from the same provider as the KeyFactory that
 * built its key. An unknown code gives null.
 */
package prirono;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import prirono.util.BufferException2;
import prirono.util.ByteSource;
import prirono.util.ParseException2;

public final class SignatureKeyFactory extends CryptoProvider{
   @Override
   protected BinaryPayload createProvider(short type, ByteSource input) throws ParseException2, NoSuchAlgorithmException, KeyException, NoSuchProviderException {
      try {
         switch(type) {
         case 12294:
            // Digest cases first check one more byte of input against a fixed value, then return a
            // sink sized to the digest output: 16 bytes for MD5 and 20 for SHA-1.
            checkExtraByte(input, (byte)68);
            return this.digest(16, MessageDigest.getInstance("MD5"));
         case 276:
            checkExtraByte(input, (byte)-46);
            return this.digest(20, MessageDigest.getInstance("SHA-1"));
         case -16080:
            return rsaCipher(input);
         case -31448:
            // DSA public keys are 64 or 128 bytes and private keys 20 bytes, and each size is
            // paired with its own set of domain parameters.
            return dsaPublic(input.readBytes2(64), EcdsaParams.altDomainParams);
         case -30680:
            return dsaPublic(input.readBytes2(128), EcdsaParams.domainParams);
         case -31467:
            return dsaPrivate(input.readBytes2(20), EcdsaParams.altDomainParams);
         case -30079:
            return rsaPublic(input);
         case -30699:
            return dsaPrivate(input.readBytes2(20), EcdsaParams.domainParams);
         case -30142:
            return rsaPrivate(input);
         default:
            return null;
         }
      } catch (InvalidKeySpecException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Builds the public value from the unsigned bytes with the given p, q and g; the handler gets
    * the key in its public slot and null for the private one.
    */
   private static BinaryPayload dsaPublic(byte[] publicKey, DSAParams p) throws NoSuchAlgorithmException, KeyException, InvalidKeySpecException, NoSuchProviderException {
      DSAPublicKeySpec spec = new DSAPublicKeySpec(new BigInteger(1, publicKey), p.getP(), p.getQ(), p.getG());
      KeyFactory factory = KeyFactory.getInstance("DSA");
      Signature signature = Signature.getInstance("SHA1withDSA", factory.getProvider().getName());
      PublicKey key = factory.generatePublic(spec);
      return new SignatureHandler(signature, key, null);
   }

   /**
    * Reads eight unsigned integers in order: modulus, public exponent, private exponent, p, q, the
    * two prime exponents and the coefficient. All are 256 bytes except the 4-byte public exponent,
    * so it consumes 7 × 256 + 4 = 1796 bytes.
    */
   private static RSAPrivateCrtKeySpec readRsaPrivateSpec(ByteSource input) throws BufferException2 {
      BigInteger modulus = new BigInteger(1, input.readBytes2(256));
      BigInteger publicExponent = new BigInteger(1, input.readBytes2(4));
      BigInteger privateExponent = new BigInteger(1, input.readBytes2(256));
      BigInteger primeP = new BigInteger(1, input.readBytes2(256));
      BigInteger primeQ = new BigInteger(1, input.readBytes2(256));
      BigInteger primeExponentP = new BigInteger(1, input.readBytes2(256));
      BigInteger primeExponentQ = new BigInteger(1, input.readBytes2(256));
      BigInteger crtCoefficient = new BigInteger(1, input.readBytes2(256));
      return new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
   }

   /**
    * Same as dsaPublic, but the key fills the private slot and the public one is null.
    */
   private BinaryPayload dsaPrivate(byte[] privateKey, DSAParams p) throws NoSuchAlgorithmException, InvalidKeySpecException, KeyException, NoSuchProviderException {
      DSAPrivateKeySpec spec = new DSAPrivateKeySpec(new BigInteger(1, privateKey), p.getP(), p.getQ(), p.getG());
      KeyFactory factory = KeyFactory.getInstance("DSA");
      Signature signature = Signature.getInstance("SHA1withDSA", factory.getProvider().getName());
      PrivateKey key = factory.generatePrivate(spec);
      return new SignatureHandler(signature, null, key);
   }

   /**
    * Reads a 256-byte (2048-bit) modulus and a 4-byte exponent, 260 bytes in all.
    */
   private static BinaryPayload rsaPublic(ByteSource input) throws NoSuchAlgorithmException, KeyException, InvalidKeySpecException, NoSuchProviderException, BufferException2 {
      BigInteger modulus = new BigInteger(1, input.readBytes2(256));
      BigInteger exponent = new BigInteger(1, input.readBytes2(4));
      RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
      KeyFactory factory = KeyFactory.getInstance("RSA");
      Signature signature = Signature.getInstance("SHA1withRSA", factory.getProvider().getName());
      PublicKey key = factory.generatePublic(spec);
      return new SigningHandler(signature, key, null);
   }

   private BinaryPayload rsaPrivate(ByteSource input) throws NoSuchAlgorithmException, InvalidKeySpecException, KeyException, NoSuchProviderException, BufferException2 {
      RSAPrivateCrtKeySpec spec = readRsaPrivateSpec(input);
      KeyFactory factory = KeyFactory.getInstance("RSA");
      Signature signature = Signature.getInstance("SHA1withRSA", factory.getProvider().getName());
      PrivateKey key = factory.generatePrivate(spec);
      return new SigningHandler(signature, null, key);
   }

   /**
    * Reads the same 1796-byte layout as rsaPrivate, then initialises the cipher with mode 2,
    * Cipher.DECRYPT_MODE.
    */
   private static BinaryPayload rsaCipher(ByteSource input) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, NoSuchProviderException, BufferException2 {
      RSAPrivateCrtKeySpec spec = readRsaPrivateSpec(input);
      PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);

      try {
         Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
         cipher.init(2, key);
         return new CipherStage(cipher);
      } catch (NoSuchPaddingException e) {
         // Missing padding is reported as NoSuchAlgorithmException, a type this method already
         // declares.
         throw new NoSuchAlgorithmException(e);
      }
   }

   /**
    * Passes the digest length to DigestSink twice.
    */
   private FixedByteBuffer digest(int length, MessageDigest digest) {
      return new DigestSink(length, digest, length);
   }
}
