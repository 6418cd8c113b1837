package prirono.util;

import java.io.IOException;

/**
 * An InputStream that takes its bytes out of a ByteWritable: reading the stream consumes the
 * buffer, and mark/reset use the buffer's own mark.
 */
public final class Cursor extends SourceInputStream {

    private final ByteWritable source;

    public Cursor(final ByteWritable source) {
        this.source = source;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        return source.read(b, off, len);
    }

    @Override
    public int read() throws IOException {
        if (source.remaining() <= 0) {
            return -1;
        }
        try {
            return source.readUnsignedByte();
        } catch (BufferException2 e) {
            return -1;
        }
    }

    @Override
    public long skip(final long n) throws IOException {
        return n <= 0 ? 0 : source.skip(n);
    }

    @Override
    public int available() {
        return source.remaining();
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public void mark(final int readLimit) {
        source.mark();
    }

    @Override
    public void reset() {
        source.resetToMark();
    }
}
