/*
 * A byte sink that stores nothing and feeds every write into a MessageDigest. readInto finishes
 * the hash into the caller's array, and finishing also resets the digest for reuse.
 */
package prirono;

import java.security.DigestException;
import java.security.MessageDigest;

public final class DigestSink
    extends FixedByteBuffer {
  final MessageDigest digest;

  DigestSink ( int size, MessageDigest digest, int position ) {
    super ( size, position );

    this.digest = digest;

    int n = digest.getDigestLength ();

    // A provider may report a length of 0 when it cannot tell; any other length must match size.
    Checks.check ( n == 0 || n == size );
  }

  @Override
  public int write ( byte[] buffer, int offset, int length ) {
    digest.update ( buffer, offset, length );

    return length;
  }

  @Override
  public int readInto ( byte[] buffer, int pos ) {
    try {
      Checks.expect ( digest.digest ( buffer, pos, minSize ) == minSize );
    } catch ( DigestException e ) {
      throw new RuntimeException ( e );
    }

    return minSize;
  }

  @Override
  public int write ( byte[] buffer ) {
    digest.update ( buffer );

    return buffer.length;
  }

  @Override
  public int advance ( int flags ) {
    digest.update ( (byte) flags );

    return 1;
  }
}
