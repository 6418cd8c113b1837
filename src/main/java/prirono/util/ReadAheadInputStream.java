package prirono.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import prirono.Assert;

/**
 * A InputStream that is always looking ahead in the <code>in</code>.
 * The <code>in</code> can also supply its input via
 * {@link #readUntil(ByteBuffer2, char)}.
 */
public final class ReadAheadInputStream extends FilterInputStream {

  /**
   * Set to -1 once the wrapped stream reports end of stream. Every read path checks this first and
   * returns -1 or 0 afterwards.
   */
  protected int pos = 0;                // the position in buf
  
  /**
   * A mark always refers to buf[0]. It stays valid only until the buffer is refilled from index 0.
   */
  protected boolean markValid = false;
  protected byte[] buf;
  /**
   * Bytes buf[pos, bufCount) are read ahead but not yet returned.
   */
  protected int bufCount;
  
  final protected SyncFlag closeGuard = new SyncFlag(true);

  public boolean isClosed() {
    return !closeGuard.get();
  }
    
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int rc = -1;  // ret code 
    
    if (isClosed()) {
      throw new IOException("BufInputRead is closed");
    }

    if (pos != -1) { 
      
      // The request fits entirely in the buffered bytes.
      if (pos + len <= bufCount) {
      
        System.arraycopy(buf, pos, b, off, len);
        pos += len;
        rc = len;

      } else {
        
        // length available in buffer
        int lenA = bufCount - pos; // 0 <= lenA < len

        System.arraycopy(buf, pos, b, off, lenA);
        
        // invalidate mark and buffer as we fetch more
        markValid = false;  
        pos = 0;
        bufCount = 0;
        
        // lenNotRead need to get from in, assuming that lengthA bytes from buffer
        int lenNotRead = len - lenA;
        
        // Requests at least as large as buf bypass the buffer and go straight to the wrapped
        // stream.
        if (lenNotRead >= buf.length) {
          int rc2 = in.read(b, off+lenA, len-lenA);
          if (rc2 < 0) { 
            pos = -1;
            // Bytes already copied from the buffer are returned first. -1 is reported only if
            // nothing was copied, but pos stays -1 for later calls.
            rc = lenA == 0 ? -1 : lenA;
          } else {
            rc = lenA + rc2;
          }
        } else {
          
          if (fill(0) < 0) {
            pos = -1;
            rc = lenA == 0 ? -1 : lenA;
          } else {
            // Copy no more than was read and no more than is still wanted.
            int lenB = bufCount-pos < len-lenA ? bufCount - pos : len-lenA;
            System.arraycopy(buf, pos, b, off+lenA, lenB);
            pos += lenB;
            rc = lenA + lenB;
          }
        }
        
      }
    }
  
    return rc;
  }

  @Override
  public void mark(int readAheadLimit) {
    // Unread bytes move to the front so reset() can return to index 0. readAheadLimit is ignored;
    // the lookahead is bounded by buf.length.
    if (pos != -1) {      
      // we remeber what wasn't read and prepend that one
      // should result in smallest possible buffer; 
      System.arraycopy(buf, pos, buf, 0, bufCount - pos);
      bufCount = bufCount - pos;
      pos = 0;
      markValid = true;
    } // on EOF mark is not changed
  }
  
  @Override
  public int read() throws IOException {
    int rc = -1;
    
    if (isClosed()) {
      throw new IOException("BufInputRead is closed");
    }

    if (pos == -1) return rc;
    
    while (pos >= bufCount) {
      
      if (!markValid ) {
        if (fill(0) != -1) {
          markValid = false;
          pos = 0;
        } else {
          pos = -1;
          return rc;
        }
      } else if ( bufCount >= buf.length ) {
        if (fill(0) != -1) {
          markValid = false;
          pos = 0;
        } else {
          pos = -1;
          return rc;
        }
      } else {
        // Append after the marked bytes so they survive a later reset().
        if (fill(bufCount) == -1) {
          pos = -1;
          return rc;
        }
      }
    }
    
    return buf[pos++] & 0xff;
  }
  
  @Override
  public boolean markSupported() {
    return true;
  }
  
  @Override
  public void reset() throws IOException {
    
    if (isClosed()) {
      throw new IOException("BufInputRead is closed");
    }

    if (!markValid) {
      throw new IOException("Mark position invalid");
    }
    
    // After mark() the marked data always starts at buf[0].
    pos = 0;
  }

  /** Read up to and including the next <code>delimiter</code> character and append it to <code>bb2</code> */
  public void readUntil(final ByteBuffer2 bb2, final char delimiter) throws IOException {
    if (isClosed()) {
      throw new IOException("BufInputRead is closed");
    }
    while (pos != -1) {
      int newPos;
      for (newPos = pos; newPos < bufCount; ++newPos) {
        // The comparison is done on ints and the byte is sign-extended, so only delimiters 0 to
        // 127 can match.
        if (buf[newPos] == delimiter) {
          final int len = newPos - pos + 1;
          bb2.write(buf, pos, len);
          pos = len + pos;
          return;
        }
      }
      if (newPos != pos) bb2.write(buf, pos, newPos - pos); // only write if available new data
      // At end of stream the bytes collected so far are already in bb2, without a delimiter.
      if (fill(0) < 0) {
        pos = -1;
        return;
      }
      pos = 0;
      markValid = false;
    }
  }

  /**
   * @param skip number of bytes to skip writing into buf[] -
   *        we dont want to overwrite what we wish to keep  
   * @return -1 none read
   * @throws IOException from in.read() if in throws.
   */
  private int fill(final int skip) throws IOException {
    int rc = -1;
    
    // Returns the number of new bytes only, excluding skip. On end of stream bufCount is left
    // unchanged.
    final int rc2 = in.read(buf, skip, buf.length - skip);
    if (rc2 != -1) {
      rc = rc2;
      bufCount = rc2 + skip;
    }
    
    return rc;
  }

  @Override
  public long skip(long n) throws IOException {
    long rc = 0;
    
    if (isClosed()) {
      throw new IOException("BufInputRead is closed");
    }

    if (pos != -1) {      
      
      if (pos + n <= bufCount) {
        pos = (int) (pos + n);
        rc = n;
      } else {
        // lengthAvailable in buffer
        long lenA = bufCount - pos;
  
        // invalidate mark and buffer as we skip more
        markValid = false;  
        pos = 0;
        bufCount = 0;
  
        // lengthNotRead must get from in, assuming that lengthA bytes 
        // from buffer are fine 
        long lenNotRead = n - lenA;
  
        
        // The buffered part counts as skipped; the rest is skipped on the wrapped stream.
        long rc2 = in.skip(lenNotRead);
        if (rc2 < 0) {
          pos = -1;
          rc = lenA;
        } else {
          rc = lenA + rc2;
        }  
      }
    }
  
    return rc;
  }

  @Override
  public int available() throws IOException {
    return pos == -1 ? 0 : bufCount - pos + in.available();
  }
  
  @Override
  public void close() {
    // not risking another Exception in close...
    if ( closeGuard.getAndSet(false) ) {
      try {
        super.close();
      } catch (IOException ex) {}
    }
  }

  public ReadAheadInputStream(InputStream in, int bufSize) {
    super(in);
    // A null stream or a non-positive buffer size fails the assertion.
    if (in == null) Assert.checkWithMessage(false, "{%]YHI");
    if (bufSize <= 0) Assert.checkWithMessage(false, "{%]6pN");
    
    buf = new byte[bufSize];
    bufCount = 0;
  }

  public boolean isEndOfStream() {
    return pos == -1;
  }


}
