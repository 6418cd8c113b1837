/*
 * Abstract factory for stream connections. Subclasses create readers, writers and relay streams.
 * The final helpers create a reader or writer, set its blocking mode and connect it to a
 * destination, closing it again if either step throws. openDefaultStream is openReadStream in
 * blocking mode, and openStream is openStreamWithDelay with delay 0.
 */
package prirono;

import java.io.IOException;

public abstract class StreamFactory
{
  /**
   * Single shared BufferPool, created when the class loads.
   */
  public static final BufferPool EMPTY_POOL = new BufferPool();

  public abstract AbstractRelay openReadStream(boolean blocking)
    throws IOException;

  public final AbstractRelay openDefaultStream()
    throws IOException
  {
    return openReadStream(true);
  }

  public abstract InputConnection createReader()
    throws IOException;

  public abstract Connection createWriter()
    throws IOException;

  @Override
  public abstract String toString();

  public final InputConnection openStream(HostPort2 dst, boolean blocking)
    throws IOException
  {
    return openStreamWithDelay(dst, 0, blocking);
  }

  public final InputConnection openStreamWithDelay(HostPort2 dst, int delay, boolean blocking)
    throws IOException
  {
    // A non-zero delay is only expected for blocking opens; otherwise checkQuietWithMessage is
    // called with false.
    if ((!blocking) && (delay != 0)) {
      Assert.checkQuietWithMessage(false, "{%]Hvt");
    }
    InputConnection result = createReader();
    try {
      result.setBlocking(blocking);
      result.connect(dst);
      return result;
    } catch (IOException x) {
      // The created reader is closed and the same IOException rethrown, unless close itself
      // throws; openStreamFlagged does the same for writers.
      result.close();
      throw x;
    }
  }

  public final Connection openStreamFlagged(boolean blocking, HostPort2 dst)
    throws IOException
  {
    Connection result = createWriter();
    try {
      result.setBlocking(blocking);
      result.connect(dst);
      return result;
    } catch (IOException x) {
      result.close();
      throw x;
    }
  }
}
