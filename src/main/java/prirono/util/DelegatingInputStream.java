/*
 * Adapts any InputStream to AbstractInputStream by forwarding every overridden call straight to
 * the wrapped stream, including mark and reset. The private constructor means instances come only
 * from wrap.
 */
package prirono.util;

import java.io.IOException;
import java.io.InputStream;

public final class DelegatingInputStream extends AbstractInputStream {

  private final InputStream is;

    @Override
  public void mark(int readAheadLimit) {
    is.mark(readAheadLimit);
  }

  private DelegatingInputStream(final InputStream is) {
    this.is = is;
  }
  
  public static AbstractInputStream wrap(final InputStream is) {
    return new DelegatingInputStream(is);
  }

    @Override
  public boolean markSupported() {
    return is.markSupported();
  }

    @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return is.read(b, off, len);
  }

    @Override
  public void close() throws IOException {
    is.close();
  }

    @Override
  public int available() throws IOException {
    return is.available();
  }

    @Override
  public void reset() throws IOException {
    is.reset();
  }

    @Override
  public long skip(long n) throws IOException {
    // Forwarded so the wrapped stream's own skip is used instead of the base class's single
    // buffered read.
    return is.skip(n);
  }

    @Override
  public int read() throws IOException {
    // Forwarded instead of using the base class's one-byte array read.
    return is.read();
  }

}
