/*
 * Wraps an SSLEngine with network input and output buffers, plus pooled windows that lend
 * ByteBuffer views over them for each unwrap and wrap. A client starts in state 1; a server starts
 * in state 0 and moves to 1 when queueInput gives it its first bytes; finishHandshake moves 1 to
 * 2. readFrom and writeTo move bytes between those buffers and a Session3, and the last engine
 * result is kept for callers. One application buffer, shared by all instances, serves calls that
 * pass no output or source.
 */
package prirono;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

import prirono.util.ByteReader;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.ReadWindow;
import prirono.util.WriteWindow;

public final class SslEngineWrapper {
    /**
     * Guards the lazy creation of the shared application buffer.
     */
    private static final Tracker lock = Tracker.create("{%]x+T");
    /**
     * wrap and unwrap both assert that its position is 0 before using it.
     */
    private static ByteBuffer sharedAppBuffer;
    private final SSLEngine engine;
    private final ReadWindow netInPool;
    private final WriteWindow netOutPool;
    private final ReadWindow appOutPool;
    private final WriteWindow appInPool;
    private final OctoBuffer netIn;
    private final OctoBuffer netOut;
    /**
     * Cap on buffered network input, one packet plus 32768 bytes; readFrom reads at most the room
     * left below it.
     */
    private final int appLimit;
    private final String logPrefix;
    private final SSLContext context;
    private boolean eof;
    /**
     * 0 for a server before queueInput, 1 after queueInput or for a client, 2 after
     * finishHandshake.
     */
    private int state;
    private SSLEngineResult lastResult;
    /**
     * Size of netIn at the last BUFFER_UNDERFLOW, reset to 0 by an OK unwrap; input counts as
     * pending only once netIn grows past it.
     */
    private int underflowMark;
    private final int packetSize;


    /**
     * Decrypts from netIn into output, or into the shared buffer when output is null;
     * BUFFER_OVERFLOW fails an assertion that reports the buffer sizes. After an underflow with 5
     * bytes buffered, hasUnwrappedInput stays false until a sixth byte arrives. The windows are
     * returned in finally blocks even if the engine throws.
     */
    void unwrap(OctoBuffer output)
            throws SSLException {
        Assert.check(sharedAppBuffer.position() == 0);
        ByteBuffer appBuffer =
                output == null ? sharedAppBuffer
                        : appInPool.acquire(output);
        try {
            ByteBuffer netBuffer = netInPool.attach(netIn);

            try {
                lastResult = engine.unwrap(netBuffer, appBuffer);
                if (lastResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    Assert.checkWithMessage(false, appBuffer.capacity() + " " + appBuffer.remaining()
                            + (output == null ? ""
                            : (" " + output.size() + " " + output
                            .capacity())));
                }

                if (lastResult.getStatus() == SSLEngineResult.Status.OK) {
                    underflowMark = 0;
                } else if (lastResult
                        .getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    underflowMark = netIn.size();
                }
            } finally {
                netInPool.consumed();
                lastResult.toString().replace('\n', ' ');
            }
        } finally {
            if (output != null)
                appInPool.release();
        }
    }

    /**
     * Encrypts from source, or from the shared buffer when source is null, into netOut, which must
     * be empty first, so writeTo must have drained it. The windows are returned even if the engine
     * throws.
     */
    void wrap(ByteSource source)
            throws SSLException {
        Assert.check(sharedAppBuffer.position() == 0);
        Assert.checkQuiet(netOut.isEmpty());
        try {
            ByteBuffer appBuffer =
                    source == null ? sharedAppBuffer
                            : appOutPool.attach(source);
            ByteBuffer netBuffer = netOutPool.acquire(netOut);
            lastResult = engine.wrap(appBuffer, netBuffer);

            Assert.check(lastResult.getStatus() != SSLEngineResult.Status.BUFFER_OVERFLOW);
        } finally {
            if (source != null)
                appOutPool.consumed();
            netOutPool.release();
            lastResult.toString().replace('\n', ' ');
        }
    }

    SslEngineWrapper finishHandshake() {
        Assert.check(state == 1);
        state = 2;return this;
    }

    /**
     * The initial result matches each side's first step: a server must unwrap and a client must
     * wrap. Engine creation is synchronized on the context, servers require client authentication,
     * and window sizes come from the engine session.
     */
    SslEngineWrapper(SSLContext context, boolean server) {
        netIn = new OctoBuffer();
        netOut = new OctoBuffer();
        this.state = (server ? 0 : 1);
        this.context = context;
        this.logPrefix = (server ? "[server] "
                : "[client] ");
        this.lastResult = new SSLEngineResult(SSLEngineResult.Status.OK, server ?
                SSLEngineResult.HandshakeStatus.NEED_UNWRAP : SSLEngineResult.HandshakeStatus.NEED_WRAP, 0, 0);
        synchronized (context) {
            this.engine = context.createSSLEngine();
        }
        this.engine.setUseClientMode(!server);

        if (server)
            this.engine.setNeedClientAuth(true);
        this.packetSize = this.engine.getSession().getPacketBufferSize();
        this.netInPool = new ReadWindow(
                this.packetSize);
        this.netOutPool = new WriteWindow(
                this.packetSize);

        int appInSize = engine.getSession().getApplicationBufferSize();
        appInPool = new WriteWindow(appInSize);
        appOutPool = new ReadWindow(appInSize);
        appLimit = (this.packetSize + 32768);

        // The shared buffer takes the application buffer size of the first instance to reach this
        // point.
        synchronized (lock) {
            if (sharedAppBuffer == null)
                sharedAppBuffer =
                        ByteBuffer
                                .allocate(appInSize);
        }
    }

    /**
     * Valid only in state 0; the given bytes become the first network input.
     */
    void queueInput(OctoBuffer data) {
        Assert.check(state == 0);

        netIn.readFrom((ByteReader) data);
        state = 1;
    }

    /**
     * Valid only in state 1; the FlowController reads into netIn and is scheduled after the
     * timeout.
     */
    AbstractTimedTask newReadTask(
            Session3 session,
            int timeout) {
        Assert.check(state == 1);

        FlowController task = new FlowController(session,
                netIn, 1, 100000);
        task.scheduleAfter(timeout);
        return task;
    }

    /**
     * Valid only in state 1; the task sends netOut and is scheduled after the timeout.
     */
    AbstractTimedTask newWriteTask(Session3 session,
            int timeout) {
        Assert.check(state == 1);

        StreamSession2 task = new StreamSession2(
                session, netOut);
        task.scheduleAfter(timeout);
        return task;
    }

    boolean isOutboundDone() {
        return engine.isOutboundDone();
    }

    /**
     * True once end of stream was seen and no buffered bytes remain beyond the last underflow
     * point.
     */
    boolean isEofPending() {
        return (eof) && (!hasUnwrappedInput());
    }

    boolean isEof() {
        return eof;
    }

    /**
     * Returns true at once if buffered input can still be unwrapped; an aborted session throws
     * StreamAbortException. Otherwise it reads up to appLimit minus the buffered size, sets eof on
     * -1, and reports whether unwrappable input arrived. With a 1000-byte packet size the limit is
     * 33768, so with 1000 bytes buffered at most 32768 more are read.
     */
    boolean readFrom(Session3 session)
            throws IOException {
        netIn.size();
        if (!hasUnwrappedInput()) {
            if (session.isAborted()) {
                throw new StreamAbortException();
            }

            eof = session.read(netIn, appLimit - netIn.size()) == -1;

            return hasUnwrappedInput();
        }
        return true;
    }

    /**
     * Returns true when netOut is empty, whether before or after one write; false means bytes
     * remain for a later call.
     */
    boolean writeTo(Session3 session)
            throws IOException {
        if (netOut.isEmpty()) {
            return true;
        }
        if (session.isAborted()) {
            throw new StreamAbortException();
        }

        session.write((ByteSource) netOut);
        return netOut.isEmpty();
    }

    int pendingOutputSize() {
        return netOut.size();
    }

    /**
     * Returns null when the engine has no delegated task left.
     */
    Runnable takeDelegatedTask()
    {
        return engine.getDelegatedTask();
    }

    boolean hasUnwrappedInput() {
        return netIn.size() > underflowMark;
    }

    /**
     * The engine's current handshake status, which the last result no longer shows once delegated
     * tasks have run.
     */
    SSLEngineResult.HandshakeStatus getHandshakeStatus() {
        return engine.getHandshakeStatus();
    }

    SSLEngineResult getLastResult() {
        Assert.check(lastResult != null);
        return lastResult;
    }

    void closeOutbound() {
        engine.closeOutbound();
    }
}
