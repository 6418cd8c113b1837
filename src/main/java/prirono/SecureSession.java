/*
 * Opens a TLS session on top of an inner transfer session. Without an SSLContext it logs, fails
 * with 40110 and has no engine wrapper. Otherwise it wraps the context, connects the inner session
 * to the target, attaches it and queues a ConnectCompletion on it. It then posts the 40105
 * completion with a 30000 ms delay and registers that completion inside a DeferredTask2
 * subscription. The static methods give package code access to the private fields and to
 * startTimed.
 */
package prirono;

import javax.net.ssl.SSLContext;

public final class SecureSession
  extends TransferSession {
  private Session3 connection;
  private final prirono.util.OctoBuffer bufferSource;
  private final SslEngineWrapper sslWrapper;
  private TlsConnection handshake;
  private final Runnable timeoutTask = new ReconnectTask2 ( this );

  public SecureSession (
    ConnectionContext context,
    SslConfig2 factory,
    ConnectOptions target,
    prirono.util.OctoBuffer sourceFactory,
    SSLContext sslContext ) {
    super ( context, factory );

    this.bufferSource = sourceFactory;

    if (sslContext == null) {
      Log2.log ( (Object) "{%]VSq40110{%]ZAR", 143, "{%]bLN" );
      fail ( 40110 );
      // The final field still needs a value on the failure path.
      sslWrapper = null;
    }  else {
      sslWrapper = new SslEngineWrapper ( sslContext, false );

      TransferSession inner = factory.inner.connect ( context, target );
      attachTask ( inner );
      inner.enqueue ( new ConnectCompletion ( this, inner ) );
      Runnable handler = completion ( 40105 );
      context.connection.postDelayed ( 30000L, handler );
      setSubscription ( new DeferredTask2 ( this, context, handler ) );
    }
  }

  /**
   * Attaches the task, sets its delay, queues a ConditionalRunner2 built from this session, the
   * task and the handler, and only then starts the task.
   */
  private void startTimed ( AbstractTimedTask task, Runnable handler, int delay )  {
    attachTask ( task );
    task.scheduleAfter ( delay );
    task.enqueue ( new ConditionalRunner2 ( this, task, handler ) );
    task.start ();
  }

  @Override
  protected void onIdle ()  {
    // Shuts the connection down only once one has been set and the status is not 40001.
    if (status != 40001 && connection != null)  {
      connection.shutdown ();
    }
  }

  static boolean dispatch ( SecureSession s, int code ) {
    return s.applyStatus ( code );
  }

  static void setConnection ( SecureSession s, Session3 connection ) {
    s.connection = connection;
  }

  static Session3 getConnection ( SecureSession s ) {
    return s.connection;
  }

  static prirono.util.OctoBuffer getBufferSource ( SecureSession s ) {
    return s.bufferSource;
  }

  static SslEngineWrapper getSslWrapper ( SecureSession s ) {
    return s.sslWrapper;
  }

  static void setHandshake ( SecureSession s, TlsConnection handshake ) {
    s.handshake = handshake;
  }

  static TlsConnection getHandshake ( SecureSession s ) {
    return s.handshake;
  }

  static Runnable getTimeoutTask ( SecureSession s ) {
    return s.timeoutTask;
  }

  static void startTimedWith ( SecureSession s, AbstractTimedTask task, Runnable handler, int delay ) {
    s.startTimed ( task, handler, delay );
  }
}
