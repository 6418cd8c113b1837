package prirono.util;

import java.io.IOException;

/**
 * A buffer that bytes can be taken out of in stream fashion, with a mark to go back to. Cursor
 * reads any ByteWritable as an InputStream.
 */
public interface ByteWritable {

    /**
     * Takes up to len bytes into b from off. Returns the number taken, or -1 when nothing is left.
     */
    public int read(byte[] b, int off, int len) throws IOException;

    /** Drops up to n bytes and returns how many were dropped. */
    public long skip(long n) throws IOException;

    /** Takes one byte, 0 to 255. */
    public int readUnsignedByte() throws BufferException2;

    /** The number of bytes left to take. */
    public int remaining();

    /** Remembers the read position. */
    public void mark();

    public boolean markSupported();

    /** Goes back to the position remembered by mark. */
    public void resetToMark();

}
