package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * A ByteChannel over bytes already at hand, such as a request body that was read in full. Reads
 * take the bytes from the source; while a ready handler is set it is called on the executor as
 * long as the channel runs. Once the source is drained, a channel made with endWhenDrained
 * finishes with 40001 and reads return -1; otherwise reads return 0.
 */
public final class StreamWrapper extends StateMachine implements ByteChannel, Runnable {
    private final Connection2 executor;
    private final ByteSource source;
    private final boolean endWhenDrained;
    private Callback2 handler;

    public StreamWrapper(Connection2 executor, ByteSource source, boolean endWhenDrained) {
        this.executor = executor;
        this.source = source;
        this.endWhenDrained = endWhenDrained;
    }

    @Override
    public int read(OctoBuffer buffer) {
        return read(buffer, source.describe());
    }

    @Override
    public int read(OctoBuffer buffer, int limit) {
        if (isFinished())
            return -1;
        if (source.describe() == 0) {
            if (!endWhenDrained)
                return 0;
            applyStatus(40001);
            return -1;
        }
        return buffer.appendN(source, Math.min(limit, source.describe()));
    }

    /** The handler is called on the executor; null stops the calls. */
    @Override
    public void setReadyHandler(Callback2 handler) {
        this.handler = handler;
        if (handler != null)
            executor.execute(this);
    }

    /** Clears the ready handler, as the other channels do. */
    @Override
    public void setWriteHandler(Callback2 handler) {
        if (handler == null || handler == this.handler)
            this.handler = null;
    }

    @Override
    public boolean isReading() {
        return handler != null;
    }

    /** Calls the handler, and again later while it stays set and something is left to read. */
    @Override
    public void run() {
        Callback2 h = handler;
        if (h == null || isFinished())
            return;
        h.onReady2();
        if (handler != null && !isFinished() && (endWhenDrained || source.describe() > 0))
            executor.execute(this);
    }

    @Override
    public Connection2 getConfig() {
        return executor;
    }

    @Override
    public String toString() {
        return "StreamWrapper(" + source.describe() + " bytes left)";
    }
}
