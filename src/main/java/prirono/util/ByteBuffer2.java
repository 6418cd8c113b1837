package prirono.util;

import java.io.IOException;
import java.io.OutputStream;

import prirono.Assert;
import prirono.HostPort2;

/** ByteBuffer2 can be used to put and fetch both bytes and integers.
 * <p>Bytes can be added by {@link #advance(int)} and bytes can be taken out by {@link #skip(long)} and {@link #readByte()}.
 * A single instance of ByteBuffer2 can be used both as write queue and read queue.
 * <p>The mark remembers a read position that {@link #resetToMark} returns to.
 */
public final class ByteBuffer2 implements ByteWritable, SizedByteConsumer, PositionListener {
    /**
     * Bytes in [readIndex, writeIndex) are unread. Bytes before readIndex stay in the array and
     * still count for size, equals, hashing, copies and output.
     */
    private int writeIndex  = 0, readIndex = 0, markIndex = 0;
    private byte[] data;

    /** Constructs an empty ByteBuffer2 with a capacity of eight bytes */
    public ByteBuffer2() {
        data = new byte[8];
    }

    /** Constructs an empty ByteBuffer2 with the specified bytes capacity.
     * @param size the size of the byte the buffer. */
    public ByteBuffer2(int size) {
        data = new byte[size];
    }

    public String asString() {
        return StringCodec.decode(data, 0, writeIndex);
    }

    @Override public String toString() {
        return PropertyDump.format(data, 0, writeIndex);
    }

    /** @throws BufferException2 */
    public int readByte() throws BufferException2 {
        if (readIndex >= writeIndex) throw new BufferException2("ByteArray empty on read()");
        // Returns 0 to 255.
        return data[readIndex++] & 0xFF;
    }

    public byte byteAt(int pos) {
        return data[pos];
    }

    public int setByte(int pos, byte newByteValue) {
        // pos must be below writeIndex; the byte is overwritten without moving writeIndex.
        if (pos >= writeIndex) Assert.checkQuietWithMessage(false, "{%]9eE");
        data[pos] = newByteValue;
        return 1;
    }

    /** Reset the ByteBuffers read, write and mark indexes. */
    public void reset() {
        // The array is kept and not cleared, so old bytes can reappear through advance2.
        readIndex = writeIndex = markIndex = 0;
    }

    public int writeIntAt(int pos, int value) {
        if (pos >= writeIndex) Assert.checkQuietWithMessage(false, "{%]9eE");
        ByteUtils.writeInt(data, pos, value);
        return 4;
    }

    /** Add one byte to this buffer. All writes are appended to the end of this buffer.
     *
     * @param bite
     *          the byte to add. only the 8 last bits is used. */
    @Override public int advance(int bite) {
        ensureCapacity(1);
        data[writeIndex++] = (byte) bite;
        return 1;
    }

    /** Add the bytes in the given array to this buffer. Note the data is copied. All writes are appended to the end of this buffer.
     *
     * @param bite
     *          source byte array. */
    @Override public int write(byte[] bite) {
        ensureCapacity(bite.length);
        System.arraycopy(bite, 0, data, writeIndex, bite.length);
        writeIndex += bite.length;
        return bite.length;
    }

    /** Add the bytes in the given array to this buffer. Note the data is copied. All writes are appended to the end of this buffer.
     *
     * @param src source byte array.
     * @param offset index into array at which to start copying.
     * @param length length of data to add. */
    @Override public int write(byte[] src, int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(src, offset, data, writeIndex, length);
        writeIndex += length;
        return length;
    }


    private void ensureCapacity(int additionalReadSize) {
        // Growing once the need reaches data.length always leaves a spare byte. Doubling starts at
        // one, so a zero-size buffer also grows; e.g. 8 bytes, writeIndex 6, 5 more → 16.
        if (writeIndex + additionalReadSize >= data.length) {
            int cap = Math.max(1, data.length * 2);
            while (cap <= writeIndex + additionalReadSize) cap *= 2;
            byte[] newData = new byte[cap];
            // Only bytes up to writeIndex are copied; readIndex and markIndex stay valid.
            System.arraycopy(data, 0, newData, 0, writeIndex);
            data = newData;
        }
    }

    public int hashRange(int fromIndex, int length) {
        // length is clipped to the written bytes.
        return ByteUtils.hash(data, fromIndex, Math.min(writeIndex - fromIndex, length));
    }

    /** Ensure space for addedVariable bytes in buffer, and advance write index by addedVariable */
    public int advance2(int addedVariable) {
        if (addedVariable < 0) Assert.checkWithMessage(false, "{%]Ef9");
        // Reserved bytes are not zeroed; they hold whatever the array held, e.g. data written
        // before reset.
        ensureCapacity(addedVariable);
        writeIndex += addedVariable;
        return addedVariable;
    }

    @Override public int consume(ByteSource2 src) {
        return src.pipeTo(this);
    }

    /** A copy of the bytes written to this buffer */
    public byte[] toByteArray() {
        byte[] t = new byte[writeIndex];
        System.arraycopy(data, 0, t, 0, writeIndex);
        return t;
    }

    /** Number of bytes written to buffer */
    public int size() {
        return writeIndex;
    }

    @Override public boolean equals(Object o) {
        boolean equal = false;
        // Only the written bytes are compared; read position and capacity are ignored.
        if (o != null) {
            if (o instanceof ByteBuffer2) {
                ByteBuffer2 varBuf = (ByteBuffer2) o;
                equal = (writeIndex == varBuf.writeIndex && ArrayUtils.byteArrayPrefixEquals(data, varBuf.data, writeIndex));
            }
            else if (o instanceof byte[]) {
                byte[] t = (byte[]) o;
                equal = (writeIndex == t.length && ArrayUtils.byteArrayPrefixEquals(data, t, writeIndex));
            }
        }
        return equal;
    }

    @Override public int hashCode() {
        // Covers the same range as equals, so equal buffers hash alike.
        return ByteUtils.hash(data, 0, writeIndex);
    }

    //----------------------Primitive reads and writes ----------------------------/
    public int writeString(String str) {
        byte[] t = StringCodec.encode(str);
        // Written as a four-byte length followed by the encoded bytes; returns 4 plus that length.
        return writeInt(t.length) + write(t);
    }

    public int writeShort(int value) {
        ensureCapacity(2);
        ByteUtils.writeShort(data, writeIndex, value);
        writeIndex += 2;
        return 2;
    }

    public int writeInt(int value) {
        ensureCapacity(4);
        ByteUtils.writeInt(data, writeIndex, value);
        writeIndex += 4;
        return 4;
    }

    public int writeLong(long value) {
        ensureCapacity(8);
        ByteUtils.writeLong(data, writeIndex, value);
        writeIndex += 8;
        return 8;
    }

    public int writeBuffer(HostPort2 hostPort2) {
        return writeBuffer(hostPort2, true);
    }

    public int writeBuffer(HostPort2 hostPort2, boolean resourceAddress) {
        if (hostPort2 == null) {
            Assert.checkWithMessage(false, "{%]x/F");
        }
        hostPort2.getAddressLength();
        final byte[] t = hostPort2.toBytes();
        final int l = t.length;

        ensureCapacity(l);
        System.arraycopy(t, 0, data, writeIndex, l);
        writeIndex += l;
        // Every byte of the address just written is XORed with 113.
        if (resourceAddress) xorFrom(writeIndex - l, 113);
        return l;
    }

    private void xorFrom(int fromPos, int type) {
        for (int i = fromPos; i < writeIndex; i++)
            data[i] ^= type;
    }

    @Override public void onPosition(int posA, int posB) {
        // Swaps the bytes at posA and posB.
        final byte tmp = data[posA];
        data[posA] = data[posB];
        data[posB] = tmp;
    }

    @Override public long skip(long nrOfBytes) {
        long skipped = 0;
        // A negative count skips nothing; any other count is clipped to the unread bytes.
        if (nrOfBytes >= 0) {
            skipped = Math.min(nrOfBytes, remaining());
            readIndex += skipped;
        }
        return skipped;
    }

    @Override public int read(byte[] dst, int offset, int length) {
        int n = Math.min(length, remaining());
        // Returns -1 when nothing is unread or length is zero or less.
        if (n <= 0) n = -1;
        else {
            System.arraycopy(data, readIndex, dst, offset, n);
            readIndex += n;
        }
        return n;
    }

    @Override public int remaining() {
        return writeIndex - readIndex;
    }

    @Override public int readUnsignedByte() throws BufferException2 {
        return readByte();
    }

    @Override public void mark() {
        markIndex = readIndex;
    }

    @Override public boolean markSupported() {
        return true;
    }

    /** go back to the mark position */
    @Override public void resetToMark() {
        // reset() also moves the mark back to zero.
        readIndex = markIndex;
    }

    public int available() {
        return writeIndex - readIndex;
    }

    /** Returns the number of bytes read from the source */
    public int readFrom(ByteSource source) {
        int result;
        if (source.describe() == 0) {
            result = 0;
        }
        else {
            // Asks for everything the source reports; writeIndex moves only by what read returned.
            ensureCapacity(source.describe());
            result = source.read(data, writeIndex, source.describe());
            writeIndex += result;
        }
        return result;
    }

    public int seekRead(int newReadPos) {
        if (newReadPos < 0) Assert.checkWithMessage(false, "{%]O1/");
        // Positions beyond the written bytes are clamped to writeIndex.
        readIndex = Math.min(writeIndex, newReadPos);
        return readIndex;
    }

    public void copyTo(ByteBuffer2 buf) {
        // Copies every written byte, including bytes already read.
        buf.write(data, 0, writeIndex);
    }

    public ByteSource slice() {
        // Covers only the unread bytes, starting at the read position.
        return new OctoBuffer(data, readIndex, available());
    }

    public Cursor newStreamReader() {
        return new Cursor(this);
    }

    public Cursor2 newCursor() {
        return new Cursor2(this);
    }

    public void writeTo(OutputStream out) throws IOException {
        // Writes everything written so far, regardless of the read position.
        out.write(data, 0, writeIndex);
    }
}
