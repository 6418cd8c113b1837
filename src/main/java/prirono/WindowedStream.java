/*
 * Limits reads from an underlying channel to the remaining count held in an HttpExchange2,
 * decrementing that shared count as bytes are read. When the count reaches zero or the underlying
 * read ends, release zeroes it, clears the buffer of any downstream other than the exchange's
 * connection, and drops next so that later reads return -1. Handlers are passed on only while the
 * stream is closed and bytes remain.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class WindowedStream extends StateMachine implements ByteChannel {
    @Override
    public void setWriteHandler(final Callback2 handler) {
        // setWriteHandler sets drained to false and setReadyHandler sets it to true; isReading
        // returns it, and release clears the write handler only when it is true.
        if (this.isClosed() && this.window.remaining != 0L) {
            this.drained = false;
            this.next.setWriteHandler(handler);
        }
    }

    private void release() {
        this.window.remaining = 0L;
        if (this.drained) {
            this.next.setWriteHandler(null);
        }
        // Any next other than the exchange's connection2 is treated as a SendPipeline.
        if (this.next != this.window.connection2) {
            final SendPipeline stream = (SendPipeline)this.next;
            stream.setBuffer((OctoBuffer)null);
        }
        this.next = null;
    }

    WindowedStream(final HttpExchange2 exchange, final ByteChannel stream) {
        this.window = exchange;
        this.next = stream;
        this.enqueue(stream);
    }

    @Override
    protected void onStart() {
        if (this.next != null) {
            if (this.next != this.window.connection2) {
                final SendPipeline stream = (SendPipeline)this.next;
                stream.setBuffer((OctoBuffer)null);
            }
        }
    }

    @Override
    public int read(final OctoBuffer buffer) {
        // Default chunk of 64000 bytes.
        return this.read(buffer, 64_000);
    }

    public int read(final OctoBuffer buffer, int chunkSize) {
        int read;
        if (this.next == null || this.isFinished() || this.window.remaining == 0L) {
            read = -1;
        } else {
            // The chunk is capped at the remaining count; for example, a request for 64000 with
            // 1500 left reads at most 1500, and a full 1500-byte read brings the count to 0 and
            // calls release.
            if (chunkSize > this.window.remaining) {
                chunkSize = (int)this.window.remaining;
            }
            read = this.next.read(buffer, chunkSize);
            // A negative read releases the window and is returned unchanged.
            if (read < 0) {
                this.release();
            } else {
                final HttpExchange2 window = this.window;
                window.remaining -= read;
                if (this.window.remaining == 0L) {
                    this.release();
                }
            }
        }
        return read;
    }

    @Override
    public boolean isReading() {
        return this.drained;
    }

    @Override
    public void setReadyHandler(final Callback2 handler) {
        if (this.isClosed() && this.window.remaining != 0L) {
            this.drained = true;
            this.next.setReadyHandler(handler);
        }
    }

    @Override
    public Connection2 getConfig() {
        // The config comes from the exchange's pool.
        return this.window.pool;
    }

    private final HttpExchange2 window;
    ByteChannel next;
    boolean drained;
}
