/*
 * TimeoutTask holding the state of one TLS handshake over a ConnectionContext: the engine holder,
 * a bracketed log prefix, the SecureConnection once known, and a pending status and byte count.
 * onReady starts the handshake runner on the scheduler and arms a 30000 timeout. Static accessors
 * expose the private fields and both tasks to other classes in the package. takeHandshakeStatus
 * returns a status stored through setPendingStatus once, otherwise the engine's live status.
 */
package prirono;

import javax.net.ssl.SSLEngineResult;

public final class SslHandshake
extends TimeoutTask
{
  private final ConnectionContext transport;
  private final SslEngineHolder engine;
  private final String prefix;

  /**
   * Null until setSessionEngine is called.
   */
  private SecureConnection sessionEngine;
  private SSLEngineResult.HandshakeStatus pendingStatus;
  /**
   * Read and written only through pendingBytesOf and setPendingBytes.
   */
  private int pendingBytes;

  private final Runnable handshakeTask = new HandshakeRunner(this);
  private final Runnable timeoutTask = new ScheduleTask(this);

  public SslHandshake(SslEngineHolder engine, ConnectionContext transport, String prefix)
  {
    super(transport.connection);
    
    this.transport = transport;
    
    this.engine = engine;
    
    // Prefix "a" is stored as "[a] ", ready to put before log text.
    this.prefix = ("[" + prefix + "] ");
  }
  
  @Override
  public void onReady()
  {
    scheduler.start(this.handshakeTask);
    
    setTimeout(30000);
  }

  SecureConnection getSessionEngine()
  {
    return this.sessionEngine;
  }

  static ConnectionContext transportOf(SslHandshake handshake)
  {
    return handshake.transport;
  }

  static void submitFor(SslHandshake handshake, IoRequest request, Runnable next)
  {
    handshake.submit(request, next);
  }

  static String prefixOf(SslHandshake handshake)
  {
    return handshake.prefix;
  }

  static int pendingBytesOf(SslHandshake handshake)
  {
    return handshake.pendingBytes;
  }

  static void setSessionEngine(SslHandshake handshake, SecureConnection session)
  {
    handshake.sessionEngine = session;
  }

  static boolean checkCodeFor(SslHandshake handshake, int code)
  {
    return handshake.checkCode(code);
  }

  static Runnable handshakeTaskOf(SslHandshake handshake)
  {
    return handshake.handshakeTask;
  }

  static Runnable timeoutTaskOf(SslHandshake handshake)
  {
    return handshake.timeoutTask;
  }

  static Scheduler schedulerOf(SslHandshake handshake)
  {
    return handshake.scheduler;
  }

  static void setPendingBytes(SslHandshake handshake, int bytes)
  {
    handshake.pendingBytes = bytes;
  }

  static SSLEngineResult.HandshakeStatus nextHandshakeStatus(SslHandshake handshake)
  {
    return handshake.takeHandshakeStatus();
  }

  static SslEngineHolder engineOf(SslHandshake handshake)
  {
    return handshake.engine;
  }

  static void setPendingStatus(SslHandshake handshake, SSLEngineResult.HandshakeStatus status)
  {
    handshake.pendingStatus = status;
  }

  private SSLEngineResult.HandshakeStatus takeHandshakeStatus()
  {
    // A stored status is handed out once and cleared, so the next call falls back to the engine;
    // setPendingStatus(h, NEED_WRAP) makes exactly one call return NEED_WRAP.
    if (this.pendingStatus != null)
    {
      SSLEngineResult.HandshakeStatus status = this.pendingStatus;
      this.pendingStatus = null;
      return status;
    }
    return this.engine.getEngine().getHandshakeStatus();
  }
}
