/*
 * Writes the bytes of the ByteSource sink into the Channel source and keeps a status code.
 * readAvailable writes until sink is empty, counting the bytes, and returns 10000 as soon as the
 * channel takes none. onReady applies failure codes; any other result is swapped in as the state,
 * and a result of 10000 adds the listener on the channel again. The static methods let the
 * listener apply codes and reach the channel.
 */
package prirono;

public final class StreamSession2 extends ListenerRegistry {
  private int status2 = 40001;
  private final Channel source;
  private final prirono.util.ByteSource sink;
  private final Stoppable listener = new ResponseHandler3 ( this );

  private long byteCount;

  public void resume ()  {
    if (getStatus () == 10006) {
      onReady ();
    }
  }

  @Override
  protected final void onReady ()  {
    int result = readAvailable ();

    if (StatusCodes.isFailureCode ( result ))  {
      applyStatus ( result );
    }  else {
      swapState ( result );

      if (getStatus () == 10000)  {
        addListener ( source, listener );
      }
    }
  }

  public int readAvailable ()  {
    while (! sink.isEmpty ())  {
      int n = source.write ( sink );

      if (n <= 0)
        return 10000;

      byteCount += n;
    }

    return status2;
  }

  public StreamSession2 ( Channel source, prirono.util.ByteSource sink, boolean reading )  {
    super ( source.getConfig () );

    this.source = source;
    this.sink = sink;

    attach ( source );

    if (reading)  {
      addListener ( source, listener );
    }
  }

  public void setReading ( boolean reserve )  {
    // Picks the code that readAvailable reports once everything is written: 40001 with reserve,
    // 10006 without.
    status2 = reserve? 40001: 10006;
    resume ();
  }

  /**
   * Sends a response header with the given code and a zero content length.
   */
  public static StreamSession2 open ( Session3 session, int code )  {
    HttpResponse header = new HttpResponse ();
    header.setStatusCode ( code );
    header.setContentLength ( 0L );

    StreamSession2 stream = new StreamSession2 ( session, new prirono.util.OctoBuffer ( header.toBytes () ), true );

    return stream;
  }

  public StreamSession2 ( Channel source, prirono.util.ByteSource sink )  {
    this ( source, sink, false );
  }

  /** A failure code from the listener: applied as onReady applies it. */
  static void pumpBytes ( StreamSession2 stream, int code )  {
    stream.applyStatus ( code );
  }

  /** A new result from the listener becomes the state. */
  static void handleResult ( StreamSession2 stream, int code )  {
    stream.swapState ( code );
  }

  static Channel getSource ( StreamSession2 stream )  {
    return stream.source;
  }
}
