/*
 * Gives a caller a ByteBuffer over a ByteSource's readable bytes, then advances the source by
 * however far the caller moved that buffer. attach and consumed must alternate, which inUse
 * enforces. attach reuses a leftover window whose bytes still match the start of the source. When
 * fewer than chunkSize bytes remain in the source's backing array and isClosed() is true, bytes
 * are gathered into the scratch array. Otherwise the backing array is wrapped directly.
 */
package prirono.util;

import java.nio.ByteBuffer;

import prirono.Assert;

/**
 * Convenience class for reading from a ByteSource.
 * <p/>
 * Will return a ByteBuffer giving access to the data in the ByteSource.
 */
public final class ReadWindow {

    private boolean inUse;
    private ByteSource source;
    private ByteBuffer buffer;
    private int offset;

    /**
     * Scratch-mode state: carried is where unread bytes start in scratch, and pending is how many
     * there are.
     */
    private int carried, pending;
    private final int chunkSize;
    private final byte[] scratch;

    public ByteBuffer attach(final ByteSource source) {
        Assert.check(source != null);
        Assert.check(!inUse);
        inUse = true;
        this.source = source;
        // The leftover window may not hold more bytes than the source's describe() value.
        if ((buffer != null && source.describe() < buffer.remaining())) {
            throw new RuntimeException();
        }
        // see if there is an ongoing window that can be re-used
        if (buffer != null && (buffer.remaining() >= chunkSize || buffer.remaining() == source.describe())) {
            // Every reused byte must equal the source byte at the same distance from the start.
            for (int i = buffer.position(), j = 0; i < buffer.limit(); i++, j++) {
                Assert.check(buffer.get(i) == source.byteAt(j));
            }
            offset = buffer.position();
        } else if (source.isClosed()) {
            if ((source.toByteArray().length - source.position()) < chunkSize) {
                if (pending <= 0) {
                    carried = pending = 0;
                } else if (carried > chunkSize) {
                    System.arraycopy(scratch, carried, scratch, 0, pending);
                    carried = 0;
                }
                // Tops the window up to chunkSize bytes, or to describe() if that is smaller,
                // counting those already pending. With chunkSize 100, pending 35 and describe()
                // 80, 45 bytes are appended.
                final int copy = Math.min(chunkSize, source.describe()) - pending;
                System.arraycopy(source.peek(pending, copy), 0, scratch, carried + pending, copy);
                pending += copy;
                offset = carried;
                buffer = ByteBuffer.wrap(scratch, offset, pending);
            } else {
                offset = source.position();
                buffer = ByteBuffer.wrap(source.toByteArray(), offset, source.toByteArray().length - source.position());
            }
        } else {
            offset = source.position();
            buffer = ByteBuffer.wrap(source.toByteArray(), offset, source.describe());
        }
        return buffer;
    }

    public int consumed() {
        Assert.check(inUse);
        inUse = false;
        final int consumed = buffer.position() - offset;
        // In scratch mode the window is kept and the unread bytes move forward. Otherwise it is
        // dropped, so the next attach wraps the source again.
        if (pending > 0) {
            carried += consumed;
            pending -= consumed;
        } else {
            buffer = null;
        }
        source.skip(consumed);
        return consumed;
    }

    public ReadWindow(final int chunkSize) {
        this.chunkSize = chunkSize;
        // Twice chunkSize, so pending bytes and a full top-up fit before a shift is needed.
        scratch = new byte[2 * chunkSize];
    }
}
