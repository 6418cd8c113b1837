package prirono.util;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractInputStream extends InputStream {

  @Override
  public abstract int read(byte[] b, int off, int len) throws IOException;

  @Override
  public final int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  /**
   * Reads at most 32000 bytes into a scratch buffer in a single read call.
   * Overwrite, if there is a better method  
   */
  @Override
  public long skip(long n) throws IOException {
    long totalRead = 0;
    if (n > 0) {
      final byte[] tempBuffer = new byte[n < 32000 ? (int) n : 32000];
      // Only one read of at most 32000 bytes, so fewer than n may be skipped. At end of stream 0 is
      // returned.
      totalRead = Math.max(0, read(tempBuffer, 0, tempBuffer.length));
    }
    return totalRead;
  }

  @Override
  public int read() throws IOException {
    // Allocates a one-byte array on every call.
    final byte[] buffer = new byte[1];
    return read(buffer, 0, 1) < 0 ? -1 : buffer[0] & 0xff;
  }
}
