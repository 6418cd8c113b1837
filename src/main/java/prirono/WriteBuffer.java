/*
 * Buffers writes to a Session3: small writes collect in a bufferSize array, while long ones go
 * straight to the delegate. buffer holds count unsent bytes. A pendingOffset of -1 means those
 * bytes sit idle from index 0 and more may be appended. A value of 0 or more means they wait from
 * that index on the delegate, which has this registered and calls stop when it can take more; new
 * writes return 0 meanwhile. run is posted through the delegate's config to flush the buffer or to
 * keep calling the write handler, and scheduled keeps it from being posted twice.
 */
package prirono;

public final class WriteBuffer
    extends DelegatingConnection
    implements Stoppable, Runnable {
  private int pendingOffset = -1;
  private byte[] buffer;
  private int count;
  private boolean finishPending;
  private Stoppable writeHandler;
  private final int bufferSize;
  private final int threshold;
  private boolean progress;
  private boolean scheduled;

  /**
   * Returns how many bytes were taken, sent or buffered. progress is set before the pending check,
   * so a blocked attempt still counts as progress for run.
   */
  private int writeDirect ( byte[] source, int pos, int length )  {
    if (length <= 0 ||! canWrite ())
      return 0;

    progress = true;

    if (pendingOffset >= 0 || isClosed ())
      return 0;

    int written = 0;

    // With bytes already buffered, new bytes are appended if they fit. Otherwise a buffer below
    // threshold is topped up to full and flushed, and only the copied bytes are reported if the
    // flush stays pending.
    if (count != 0)  {
      int available = bufferSize - count;

      if (length <= available)  {
        System.arraycopy ( source, pos, buffer, count, length );
        count += length;

        return length;
      }

      if (count < threshold)  {
        System.arraycopy ( source, pos, buffer, count, available );
        pos += available;
        length -= available;
        count += available;
        written += available;
      }

      if (! flushBuffer ( false ))
        return written;
    }

    // For example, with bufferSize 1000, threshold 980, an empty buffer and 3000 bytes: if the
    // delegate takes 1500, the caller's own array becomes the pending buffer from 1500 and all
    // 3000 are reported. If it takes 2500, the 500 bytes left are copied below.
    if (length >= threshold)  {
      int n = delegate.write ( source, pos, length );

      pos += n;
      length -= n;
      written += n;

      if (length >= bufferSize)  {
        buffer = source;
        pendingOffset = pos;
        count = length;
        written += length;

        delegate.addListener ( (Stoppable) this );

        return written;
      }
    }

    if (length > 0)  {
      buffer = new byte[bufferSize];
      System.arraycopy ( source, pos, buffer, 0, length );
      count = length;
      written += length;
      scheduleFlush ();
    }

    return written;
  }

  @Override
  public final void addListener ( Stoppable listener ) {
    if (isClosed ())
      return;

    if (writeHandler != null && writeHandler != listener)
      Log2.log ( (Object) (writeHandler + "{%]LPI" + this + "{%]osd" + listener), 5, "{%]zNP" );

    writeHandler = listener;

    scheduleFlush ();
  }

  /**
   * Follows the same steps as writeDirect for a ByteSource, with length clamped to what remains. A
   * long remainder is read with read4 into a new array that becomes the pending buffer.
   */
  private int writeFromSource ( prirono.util.ByteSource source, int length )  {
    if (length > source.remaining ())
      length = source.remaining ();

    if (length <= 0 ||! canWrite ())
      return 0;

    progress = true;

    if (pendingOffset >= 0 || isClosed ())
      return 0;

    int written = 0;

    if (count != 0)  {
      int available = bufferSize - count;

      if (length <= available)  {
        written = source.read ( buffer, count, length );
        count += written;

        return written;
      }

      if (count < threshold)  {
        written = source.read ( buffer, count, available );
        length -= written;
        count += written;
      }

      if (! flushBuffer ( false ))
        return written;
    }

    if (length >= threshold)  {
      int n = delegate.write ( source, length );

      length -= n;
      written += n;

      if (length >= bufferSize)  {
        buffer = new byte[bufferSize];
        count = source.read4 ( buffer );
        pendingOffset = 0;
        written += count;

        delegate.addListener ( (Stoppable) this );

        return written;
      }
    }

    if (length > 0)  {
      buffer = new byte[bufferSize];
      count = source.read ( buffer, 0, length );
      written += count;
      scheduleFlush ();
    }

    return written;
  }

  /**
   * Returns true when nothing is left buffered. Returns false while bytes wait on the delegate,
   * including after a partial write, which leaves the rest from index n and listens for stop.
   */
  private boolean flushBuffer ( boolean flush )  {
    if (count == 0)
      return true;

    if (pendingOffset >= 0)
      return false;

    if (count < threshold && writeHandler != null && ! flush)
      Checks.expect ( false, "{%]sA3" );

    int n = delegate.write ( buffer, 0, count );

    if (n == count)  {
      count = 0;
      buffer = null;

      return true;
    }

    count -= n;
    pendingOffset = n;

    delegate.addListener ( (Stoppable) this );

    return false;
  }

  /**
   * Runs through the delegate's listener; it sends from pendingOffset and waits for another call
   * while bytes remain. Once everything is sent, a deferred flush runs. If the code is no longer
   * running, reset drops whatever was unsent.
   */
  @Override
  public final void stop () {
    if (count <= 0)
      Checks.expect ( false, describe ( new prirono.util.TextBuilder ( "{%]KNi" + this ) ).toString () );

    int n = delegate.write ( buffer, pendingOffset, count );

    if (StatusCodes.isRunningCode ( getCode () ))  {
      pendingOffset += n;
      count -= n;

      if (count > 0)
        return;

      if (finishPending)  {
        finishPending = false;
        delegate.flush ();
        pendingOffset = Integer.MAX_VALUE;
      }
    }

    reset ();
  }

  public WriteBuffer ( Session3 delegate )  {
    this ( delegate, delegate.getBufferSize () );
  }

  public WriteBuffer ( Session3 delegate, int bufferSize )  {
    super ( delegate );

    this.bufferSize = bufferSize;
    // writes at least this long go to the delegate directly instead of being buffered
    this.threshold = Math.max ( bufferSize - 20, (bufferSize + 1) * 3 / 4 );
  }

  @Override
  public final void run () {
    if (isClosed () || pendingOffset >= 0)  {
      scheduled = false;

      return;
    }

    if (writeHandler == null)  {
      flushBuffer ( false );
    }  else {
      scheduled = true;

      // scheduled stays true during the loop, so writes inside the handler post no second run. The
      // loop ends when the handler is removed, makes no progress, or leaves bytes pending;
      // scheduleFlush then posts again if work remains.
      do {
        progress = false;

        Stoppable listener = writeHandler;
        listener.stop ();

        // a handler that wrote nothing and is still registered is dropped
        if (! progress && (listener == writeHandler))  {
          Log2.log ( (Object) ("{%]MFv" + listener + "{%]bnR" + this + "{%]vbJ"), 5, "{%]zNP" );
          writeHandler = null;
        }
      } while (writeHandler != null && pendingOffset < 0);

      scheduled = false;

      scheduleFlush ();

      return;
    }

    scheduled = false;
  }

  @Override
  public final void removeListener ( Stoppable listener )  {
    // A null, matching or absent handler clears it and counts as progress; any other listener is
    // only logged.
    if (listener == null || writeHandler == listener || writeHandler == null)  {
      progress = true;

      writeHandler = null;
    }  else {
      Log2.log ( (Object) ("{%]kcY" + listener + "{%]Eoe" + writeHandler), 5, "{%]zNP" );
    }
  }

  public final prirono.util.ByteSlice takeBytes ( int maxLength, int flags )  {
    // Takes everything when flags is at least count, else up to maxLength. With count 500 and
    // maxLength 200, flags 100 gives 200 and flags 500 gives 500.
    int length = flags >= count? count: Math.min ( count, maxLength );

    if (length <= 0 || isClosed ())
      return null;

    prirono.util.ByteSlice b;

    if (pendingOffset < 0)  {
      b = new prirono.util.ByteSlice ( buffer, 0, length );

      if (length == count)  {
        buffer = null;
        count = 0;
      }  else {
        pendingOffset = length;
        count -= length;
        delegate.addListener ( (Stoppable) this );
      }
    }  else {
      b = new prirono.util.ByteSlice ( buffer, pendingOffset, length );

      if (length == count)  {
        reset ();
      }  else {
        pendingOffset += length;
        count -= length;
      }
    }

    return b;
  }

  @Override
  public final void flush () {
    // Drops the write handler. If the buffer cannot empty now, finishPending lets stop flush the
    // delegate after the last bytes.
    writeHandler = null;

    if (flushBuffer ( false ))
      delegate.flush ();
    else
      finishPending = true;
  }

  public final prirono.util.TextAppender describe ( prirono.util.TextAppender a ) {
    if (pendingOffset >= 0)
      a.appendOrNull ( " written " ).appendInt ( pendingOffset ).appendOrNull ( "{%]RXP" );

    if (count != 0)
      a.appendOrNull ( " " ).appendInt ( count ).appendOrNull ( "{%]toy" );

    if (buffer == null)
      a.appendOrNull ( "{%]BBZ" );

    if (finishPending)
      a.appendOrNull ( "{%]BK4" );

    if (scheduled)
      a.appendOrNull ( "{%]ICU" );

    if (writeHandler != null)
      a.appendOrNull ( "; write handler = " ).appendObject ( writeHandler );

    return a;
  }

  @Override
  public final boolean handle ( Connection2 s, prirono.util.OctoBuffer input, DataListener listener ) {
    if (writeHandler != null)
      Checks.expect ( false, "{%]RCl" + this + "{%]tXv" + writeHandler );

    writeHandler = null;

    if (! isClosed ())  {
      delegate.removeListener ( this );

      // Once control passes to the delegate's handle, a pendingOffset of at least 0 makes later
      // writes return 0 and makes run do nothing.
      if (pendingOffset < 0)
        pendingOffset = 0;

      return delegate.handle ( s, input, new ChainedHandler ( this, listener ) );
    }

    return false;
  }

  private void scheduleFlush ()  {
    // Posts run only when none is scheduled, nothing waits on the delegate, and there are buffered
    // bytes or a handler.
    if (! scheduled && pendingOffset < 0 && (count != 0 || writeHandler != null))  {
      delegate.getConfig ().post ( 2, this );

      scheduled = true;
    }
  }

  @Override
  public final int write ( prirono.util.ByteSource source, int n )  {
    n = writeFromSource ( source, n );

    if (isClosed ())
      removeListener ( null );

    return n;
  }

  private void reset ()  {
    pendingOffset = -1;
    count = 0;
    buffer = null;

    delegate.removeListener ( this );

    scheduleFlush ();
  }

  @Override
  public final int write ( byte[] buffer, int offset, int length )  {
    int n = writeDirect ( buffer, offset, length );

    if (isClosed ())
      removeListener ( null );

    if (n > length)
      Checks.expect ( false, "{%]AB5" + offset + "{%]ZAT" + length + "{%]gLm" + n );

    return n;
  }

  protected boolean canWrite () {
    return true;
  }

  @Override
  public final Object get ( int key, Object value ) {
    if (key == 11) {
      flushBuffer ( true );
      return delegate.get ( key, value );
    }

    return delegate.get ( key, value );
  }

  @Override
  public final String toString () {
    return delegate + "{%]yaj";
  }

  @Override
  public final boolean isSecure () {
    return (finishPending? false: delegate.isSecure ());
  }

  @Override
  public final void shutdown ()  {
    // While running with buffered bytes, makes one last send from pendingOffset, or from 0 when
    // the buffer is idle, then resets before shutting the delegate down.
    if (StatusCodes.isRunningCode ( getCode () ) && count != 0)  {
      if (pendingOffset < 0)
        pendingOffset = 0;

      stop ();
      reset ();
    }

    delegate.shutdown ();
  }
}
