package prirono;

import prirono.util.ByteSource;

/**
 * A connection whose writes are held to its shape: each block of limit() ms lets size() bytes
 * through. Once a block's bytes are used up, the write listener is taken off until the next block
 * starts.
 */
public final class ThrottledStream extends DelegatingConnection implements ManagedTask {
    private final SizeProvider limits;
    private final Runnable resumeTask = new FlushTask7(this);
    private long blockStart = Long.MIN_VALUE;
    private int budget;
    private boolean paused;
    private Stoppable listener;

    ThrottledStream(Session3 downstream, ShapedSpec shape) {
        super(downstream);
        this.limits = shape.open(this);
    }

    /** Bytes left in the current block; a new block starts once limit() ms have passed. */
    private int allowance() {
        long now = getConfig().currentTime();
        if (blockStart == Long.MIN_VALUE || now - blockStart >= limits.limit()) {
            blockStart = now;
            budget = limits.size();
        }
        return budget;
    }

    private void pause() {
        if (!paused) {
            paused = true;
            if (listener != null) {
                delegate.removeListener(listener);
            }
            long wait = blockStart + limits.limit() - getConfig().currentTime();
            getConfig().postDelayed(Math.max(0L, wait), resumeTask);
        }
    }

    @Override
    public int write(ByteSource data, int maxBytes) {
        if (paused) {
            return 0;
        }
        int allowed = Math.min(maxBytes, allowance());
        int written = allowed > 0 ? delegate.write(data, allowed) : 0;
        budget -= written;
        if (budget <= 0) {
            pause();
        }
        return written;
    }

    @Override
    public int write(byte[] bytes, int offset, int length) {
        if (paused) {
            return 0;
        }
        int allowed = Math.min(length, allowance());
        int written = allowed > 0 ? delegate.write(bytes, offset, allowed) : 0;
        budget -= written;
        if (budget <= 0) {
            pause();
        }
        return written;
    }

    @Override
    public void addListener(Stoppable listener) {
        this.listener = listener;
        if (!paused) {
            delegate.addListener(listener);
        }
    }

    @Override
    public void removeListener(Stoppable listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
        delegate.removeListener(listener);
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public String toString() {
        return "Throttled " + delegate;
    }

    static boolean isPaused(ThrottledStream stream) {
        return stream.paused;
    }

    static void setPaused(ThrottledStream stream, boolean paused) {
        stream.paused = paused;
    }

    static Stoppable getListener(ThrottledStream stream) {
        return stream.listener;
    }
}
