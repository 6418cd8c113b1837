/*
 * Produces a signature over the data fed to the stream and writes it to the consumer through
 * EcdsaParams.parseSignature; the base class receives 40 along with the engine and the keys.
 */
package prirono;

import java.security.KeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import prirono.util.ByteConsumer;

public final class SignatureHandler extends SignatureStream
{

	@Override
	public void writeTo(final ByteConsumer consumer)
	{
		try
		{
			final byte[] signature = signer.sign();
			EcdsaParams.parseSignature(signature, 0, signature.length, consumer);
		}
		catch (final SignatureException e)
		{
			// A SignatureException, such as one from an engine not set up for signing, is rethrown
			// unchecked because writeTo declares no checked exception.
			throw new RuntimeException(e);
		}
	}

	SignatureHandler(final Signature signature, final PublicKey publicKey, final PrivateKey signingKey) throws KeyException
	{
		super(40, signature, publicKey, signingKey);
	}

}
