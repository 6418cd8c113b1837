/*
 * Keeps one process-wide provider, a SignatureKeyFactory, behind the abstract factory method
 * createProvider, together with a lazily created shared SecureRandom. createCipher asks that
 * instance for code 12294 with no byte source and casts the result to FixedByteBuffer. It turns
 * parse and security exceptions into RuntimeException. checkExtraByte lets subclasses verify a
 * trailing byte when a source is supplied.
 */
package prirono;

import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

import prirono.util.ByteSource;
import prirono.util.ParseException2;

public abstract class CryptoProvider
{
    private static SecureRandom secureRandom;
    private static final CryptoProvider INSTANCE = new SignatureKeyFactory();
    private static final MonitorLock LOCK = MonitorLock.create("{%]H1L");

    /**
     * With a null source nothing is read. Otherwise one byte is consumed and compared: reading
     * 0x05 where 0x07 is expected throws "Wrong extra byte 5; expected 7". The &255 keeps a
     * negative byte as two hex digits, so -1 prints as ff, not ffffffff.
     */
    protected static void checkExtraByte(final ByteSource source0, final byte value) throws ParseException2
    {
        if (source0 != null)
        {
            final byte b = source0.readByte();
            if (b != value)
                throw new ParseException2("Wrong extra byte " + Integer.toHexString(b&255) + "; expected " +
                        Integer.toHexString(value&255));
        }
    }

    public final SecureRandom getSecureRandom()
    {
        // Creation happens under LOCK, so threads racing on the first call build only one
        // SecureRandom.
        synchronized (LOCK)
        {
            if (CryptoProvider.secureRandom == null)
                CryptoProvider.secureRandom = new SecureRandom();
        }
        return CryptoProvider.secureRandom;
    }

    public final Random getRandom()
    {
        // Returns the same shared SecureRandom, typed as a plain Random.
        return getSecureRandom();
    }

    public static FixedByteBuffer createCipher()
    {
        try
        {
            return (FixedByteBuffer)CryptoProvider.getInstance().createProvider((short) 12294, null);
        }
        catch (final GeneralSecurityException e)
        {
            throw new RuntimeException(e);
        }
        catch (final ParseException2 e)
        {
            throw new RuntimeException(e);
        }
    }

    public static CryptoProvider getInstance()
    {
        return CryptoProvider.INSTANCE;
    }
    
    protected abstract BinaryPayload createProvider(final short s, final ByteSource source)
        throws ParseException2, NoSuchAlgorithmException, KeyException, NoSuchProviderException;
}
