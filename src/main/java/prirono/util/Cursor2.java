package prirono.util;

import java.io.OutputStream;

/**
 * An OutputStream that appends everything written to it to a ByteBuffer2.
 */
public final class Cursor2 extends OutputStream {

    private final ByteBuffer2 target;

    public Cursor2(final ByteBuffer2 target) {
        this.target = target;
    }

    @Override
    public void write(final int b) {
        target.advance(b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) {
        target.write(b, off, len);
    }
}
