/*
 * Declares a byte source that is both a ByteStream and a ByteWritable. It offers raw and typed
 * reads, skipping, string reads, a stream view, access to a byte at an offset, searching and reset
 * to a mark. Typed reads report trouble with BufferException2, while the raw read and skip
 * overrides declare no checked exception.
 */
package prirono.util;

public interface ByteSource extends ByteStream, ByteWritable {

    public int read4(byte[] t);

    @Override
    public int read(byte[] b, int off, int len);

    @Override
    public long skip(long n);

    public byte[] readBytes2(int len) throws BufferException2;

    public String readString(int len) throws BufferException2;

    @Override
    long getLongValue();

    public byte[] toBytes();

    public byte readByte() throws BufferException2;

    @Override
    public int readUnsignedByte() throws BufferException2;

    public short readShort2() throws BufferException2;

    public int readInt2() throws BufferException2;

    public long readLong2() throws BufferException2;

    public String readUtf() throws BufferException2;

    public SourceInputStream openStream();

    public int unsignedByteAt(int offset);

    public boolean isEmpty();

    public int remainingBytes();

    public int available();

    /** Goes back to the mark. */
    public void reset();

    public int indexOf(byte[] bytes, int off);

    public boolean isDirect();

}
