package prirono;

import java.io.IOException;

import javax.net.ssl.SSLEngineResult;

/**
 * Runs the TLS handshake of an SslEngineWrapper over a connected session. Handshake records are
 * written and read through the wrapper's timed write and read tasks; the task finishes with 40001
 * once the engine reports the handshake done, and with the failing step's code otherwise.
 */
public final class TlsConnection extends AbstractTimedTask {
    /** Time limit of each read or write step, in milliseconds. */
    private static final int STEP_TIMEOUT = 10000;

    private final SslEngineWrapper engine;
    private final Session3 connection;
    private final String name;
    private SSLEngineResult.HandshakeStatus handshakeStatus;
    private final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            step();
        }

        @Override
        public String toString() {
            return "step " + TlsConnection.this;
        }
    };

    public TlsConnection(SslEngineWrapper engine, Session3 connection, String name) {
        super(connection.getConfig());
        this.engine = engine;
        this.connection = connection;
        this.name = name;
    }

    @Override
    protected void onReady() {
        handshakeStatus = engine.getLastResult().getHandshakeStatus();
        step();
    }

    /**
     * Moves the handshake on as far as it goes without waiting; a step that has to wait for the
     * session starts a read or write task that calls this again when it is done.
     */
    private void step() {
        if (isDone()) {
            return;
        }
        try {
            for (;;) {
                // Records produced by the last wrap go out before anything else.
                if (engine.pendingOutputSize() > 0 && !engine.writeTo(connection)) {
                    startWithCallback(engine.newWriteTask(connection, STEP_TIMEOUT), stepTask);
                    return;
                }
                if (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    engine.wrap(null);
                    handshakeStatus = engine.getLastResult().getHandshakeStatus();
                } else if (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
                    if (engine.readFrom(connection)) {
                        engine.unwrap(null);
                        handshakeStatus = engine.getLastResult().getHandshakeStatus();
                    } else if (engine.isEof()) {
                        Log2.log((Object) ("[" + name + "] " + this + ": end of stream in handshake"), 10, "{%]ZSx");
                        applyStatus(40104);
                        return;
                    } else {
                        startWithCallback(engine.newReadTask(connection, STEP_TIMEOUT), stepTask);
                        return;
                    }
                } else if (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    for (Runnable task = engine.takeDelegatedTask(); task != null; task = engine.takeDelegatedTask()) {
                        task.run();
                    }
                    handshakeStatus = engine.getHandshakeStatus();
                } else {
                    // FINISHED or NOT_HANDSHAKING: the session is set up.
                    engine.finishHandshake();
                    applyStatus(40001);
                    return;
                }
                if (engine.getLastResult().getStatus() == SSLEngineResult.Status.CLOSED) {
                    Log2.log((Object) ("[" + name + "] " + this + ": engine closed in handshake"), 10, "{%]ZSx");
                    applyStatus(40104);
                    return;
                }
            }
        } catch (IOException e) {
            Log2.log((Object) ("[" + name + "] " + this + ": " + e), 10, "{%]ZSx");
            applyStatus(40104);
        }
    }

    @Override
    public String toString() {
        return "TLS handshake (" + name + ") on " + connection;
    }

    static SslEngineWrapper engineOf(TlsConnection handshake) {
        return handshake.engine;
    }
}
