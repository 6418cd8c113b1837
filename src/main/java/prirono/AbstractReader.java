/*
 * Adapts the subclass hooks readBuffered, readChunk and fill into read, write and flush calls that
 * return counts instead of throwing. Any IOException from a hook goes through fail, which logs it
 * and applies a failure status. Once the machine is finished, read returns -1 and write returns 0
 * without calling a hook. The capped write works on a slice of at most maxSize bytes and then
 * advances the caller's source by what was taken.
 */
package prirono;

import java.io.IOException;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

public abstract class AbstractReader extends StateMachine implements Session3 {
    public boolean handle(Connection2 connection, OctoBuffer data,
            DataListener listener) {
        // By default the data is not consumed: the call logs, applies status 40025 and returns
        // false.
        Log2.log("{%]RCl" + this + "{%]dzd" + connection, 5, "{%]ZSx");
        applyStatus(40025);
        return false;
    }

    protected final void fail(IOException e) {
        Log2.log(e, "{%]JLY" + this + "{%]CuO", 15, "{%]ZSx");
        applyStatus(40102);
    }

    public final void flush() {
        try {
            fill();
        } catch (IOException e) {
            fail(e);
        }
        // Runs whether fill succeeded or fail was called.
        removeListener((Stoppable) null);
    }

    public boolean isSecure() {
        return false;
    }

    public final int read(OctoBuffer buffer, int size) {
        int n;
        if (isFinished())
            n = -1;
        else {
            int available = buffer.remaining();
            try {
                // The size cap is passed through to the subclass unchanged.
                n = readBuffered(buffer, size);
            } catch (IOException e) {
                fail(e);
                n = buffer.remaining() - available;
            }
        }
        return n;
    }

    protected abstract int readBuffered(OctoBuffer buffer, int size)
            throws IOException;

    public final int write(ByteSource buffer, int maxSize) {
        int n;
        if (buffer.remaining() <= maxSize)
            n = write(buffer);
        else {
            n = write(buffer.slice(maxSize));
            // The hook consumed only the slice, so the original source is moved on by the n bytes
            // taken; for example, 300 remaining with maxSize 100 writes at most 100 and skips
            // those.
            buffer.skip(n);
        }
        return n;
    }

    public final int write(ByteSource buffer) {
        int n;
        if (isFinished())
            n = 0;
        else {
            int available = buffer.remaining();
            try {
                n = readChunk(buffer);
            } catch (IOException e) {
                fail(e);
                // On failure the count is what the hook consumed before throwing; for example, 100
                // available and 60 left gives 40.
                n = available - buffer.remaining();
            }
        }
        return n;
    }

    protected abstract int readChunk(ByteSource buffer) throws IOException;

    protected abstract void fill() throws IOException;

    public final int read(OctoBuffer buffer) {
        // Integer.MAX_VALUE means no size cap.
        return read(buffer, Integer.MAX_VALUE);
    }

    public final int write(byte[] data, int offset, int length) {
        return write(new OctoBuffer(data, offset, length));
    }
}
