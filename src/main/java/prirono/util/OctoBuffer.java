/*
 * Implements a growable ring buffer of bytes in one array that acts as both a sink and a source.
 * Writes land at writePos and reads consume from readPos, and both indexes wrap modulo the array
 * length. size counts the bytes held, and streamOffset gives the absolute stream position of the
 * byte at readPos. An absolute position therefore maps to an array index as readPos plus (position
 * minus streamOffset), with one wrap correction. Every adding path calls grow first when size plus
 * the incoming count would exceed the capacity, and grow copies the content, unwrapped, to index 0
 * of a larger array. Multi-byte numbers are big-endian and are split across the array end by the
 * shared read and write byte helpers.
 */
package prirono.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import prirono.Assert;
import prirono.Log2;
import prirono.codec.Platforms;
import prirono.collection.util.Comparators;

final public class OctoBuffer implements ByteSource, RangeMapper, SizedByteConsumer {
    /**
     * Ring storage. The array constructors and slice use a passed-in array directly, so several
     * buffers can share it and see each other's writes.
     */
    private byte[] data;

    private long streamOffset; // stream offset of the byte at readPos
    private long markPos; // the stream offset of the mark
    private int size; // current consecutive size

    private int readPos;   // index in table where we start to read
    /**
     * Kept equal to (readPos + size) modulo data.length, so when the buffer is full writePos
     * equals readPos.
     */
    private int writePos;  // index in table where we wrote last, thus where we can write next

    /**
     * Appends the low 8 bits of i as one byte, growing first when full; for example 0x1FF stores
     * 0xFF. Returns 1.
     */
    @Override
    public int advance(final int i) {
        if (size + 1 > data.length) {
            grow(1);
        }
        data[writePos] = (byte) i;
        advanceWrite(1);
        return 1;
    }

    /**
     * The offset is relative to readPos. One subtraction corrects the wrap, so the offset must be
     * below the capacity. It is not checked against size.
     */
    @Override
    public byte byteAt(final int offset) {
        int p = readPos + offset;
        if (p >= data.length) {
            p -= data.length;
        }
        return data[p];
    }

    @Override
    public int unsignedByteAt(final int offset) {
        return byteAt(offset) & 0xff;
    }

    /**
     * Converts offsets i and j, both relative to readPos, into array indexes with one wrap
     * correction each. It then passes the two signed byte values to Comparators.compareInts.
     */
    @Override
    public int map(final int i, final int j) {
        int p1 = readPos + i;
        if (p1 >= data.length) {
            p1 -= data.length;
        }
        int p2 = readPos + j;
        if (p2 >= data.length) {
            p2 -= data.length;
        }
        return Comparators.compareInts(data[p1], data[p2]);
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Copies in at most two runs: up to the array end, then from index 0. With capacity 8,
     * writePos 6 and len 4, two bytes go to indexes 6 and 7, two go to 0 and 1, and writePos
     * becomes 2.
     */
    @Override
    public int write(final byte[] bytes, final int off, final int len) {
        if (size + len > data.length) {
            grow(len);
        }
        final int left1 = Math.min(data.length - writePos, len);
        System.arraycopy(bytes, off, data, writePos, left1);
        if (left1 != len) {
            // If wrap, the we consume from the beginning of the array
            System.arraycopy(bytes, off + left1, data, 0, len - left1);
        }
        advanceWrite(len);

        return len;
    }

    /**
     * Returns the raw array index of the next write, not a count of bytes.
     */
    @Override
    public int limit() {
        return writePos;
    }

    /**
     * remainingBytes, remaining and available all report size, the number of unread bytes.
     */
    @Override
    public int remainingBytes() {
        return describe();
    }

    @Override
    public int remaining() {
        return describe();
    }

    @Override
    public int available() {
        return describe();
    }

    /**
     * Callers read this as "nothing left": true when the buffer holds no bytes.
     */
    @Override
    public boolean hasMore() {
        return isEmpty();
    }

    @Override
    public int skipBytes(final int range) {
        // skip returns min(range, size), so the narrowing cast cannot lose bits.
        return (int) skip(range);
    }

    /**
     * The second argument to readShortBytes is how many of the two bytes fall past the array end.
     * With capacity 8 and p = 7 it is 1, so the short is data[7] followed by data[0]. Nothing is
     * consumed.
     */
    public short peekShort(final int offset) {
        int p = readPos + offset;
        if (p >= data.length) {
            p -= data.length;
        }
        return (short) readShortBytes(p, p + 2 - data.length);
    }

    public void xorAt(final long index, final int len, final int i) {
        // The index is an absolute stream position. indexForPosition throws BufferRangeException
        // unless all len bytes are held.
        final int p = indexForPosition(index, len);
        xorRange(p, len, i);
    }

    /**
     * A negative p is moved up by one capacity. The compound ^= narrows back to byte, so only the
     * low 8 bits of i change the data.
     */
    private void xorRange(int p, int len, final int i) {
        if (p < 0) {
            p += data.length;
        }
        final int left1 = Math.min(data.length - p, len);
        for (int index = 0; index < left1; index++) {
            data[p + index] ^= i;
        }
        if (left1 != len) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            for (int index = 0; index < len - left1; index++) {
                data[index] ^= i;
            }
        }

    }

    /**
     * Returns the offset from readPos of the first matching byte at or after i, or -1. A negative
     * i starts the search at 0.
     */
    public int indexOfByte(final byte value, final int i) {
        if (i >= size) {
            return -1;
        }
        //If i is smaller than 0, we are starting from zero.
        final int offset = Math.max(i, 0);
        int index = readPos + offset;
        if (index >= data.length) {
            index -= data.length;
        }
        // cnt tracks the offset from readPos that gets returned, while index walks the array.
        int cnt = offset;
        // a start offset past the wrap only leaves the wrapped part to search
        final int max = index < readPos ? writePos : Math.min(data.length, readPos + size);
        for (; index < max; index++, cnt++) {
            if (data[index] == value) {
                return cnt;
            }
        }
        // The search reached the array end, so the content may continue at index 0 up to writePos.
        // If the content ended exactly at the end, writePos is 0 and this loop does nothing.
        // Example: capacity 8, readPos 5, size 6 and i = 1 scan indexes 6 and 7 as offsets 1 and
        // 2, then indexes 0 to 2 as offsets 3 to 5.
        if (max == data.length) {
            for (int l = 0; l < writePos; l++, cnt++) {
                if (data[l] == value) {
                    return cnt;
                }
            }
        }
        return -1;
    }

    public void ensureWritable(final int size) {
        // The parameter shadows the field, so this.size is the content length and size is the
        // extra room wanted.
        if (this.size + size > data.length) {
            grow(size);
        }
    }

    public int writableBytes() {
        // Free space before the next grow.
        return data.length - size;
    }

    @Override
    public ByteSource copy() {
        // The copy comes from slice, so it shares this buffer's array instead of duplicating it.
        return slice(0, size);
    }

    /**
     * Returns a buffer over the same array that starts off bytes into the content, with its stream
     * position moved by off. The length is clipped to size - off. A negative off throws, and an
     * empty result gives ByteSource.EMPTY. With capacity 8, readPos 6 and off 3, the slice starts
     * at index 1.
     */
    public ByteSource slice(final int off, final int possibleLen) {
        if (off < 0) {
            throw new ArrayIndexOutOfBoundsException(off);
        }
        final int len = Math.min(possibleLen, size - off);
        if (len <= 0) {
            return ByteSource.EMPTY;
        }
        int p = off + readPos;
        if (p >= data.length) {
            p -= data.length;
        }
        return new OctoBuffer(streamOffset + off, data, p, len);
    }

    @Override
    public ByteSource slice(final int possibleLen) {
        return slice(0, possibleLen);
    }

    /**
     * Swaps the bytes at two offsets from readPos, converting the offsets to array indexes the
     * same way map does.
     */
    @Override
    public void onPosition(final int i, final int j) {
        int p1 = readPos + i;
        if (p1 >= data.length) {
            p1 -= data.length;
        }
        int p2 = readPos + j;
        if (p2 >= data.length) {
            p2 -= data.length;
        }
        final byte tmp = data[p1];
        data[p1] = data[p2];
        data[p2] = tmp;
    }

    /**
     * A negative count fails the assertion, and a count above src.describe() is clipped to it. The
     * bytes are read straight into the array in one or two runs. The write position moves by the
     * full count whatever src.read returns, so src must deliver every byte asked for.
     */
    public int appendN(final ByteSource src, int size1) {
        if (size1 < 0) {
            Assert.checkWithMessage(false, "{%]pWT" + size1);
        }
        if (size1 > src.describe()) {
            size1 = src.describe();
        }

        if (size + size1 > data.length) {
            grow(size1);
        }

        final int left1 = Math.min(data.length - writePos, size1);
        src.read(data, writePos, left1);

        if (left1 != size1) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            src.read(data, 0, size1 - left1);
        }
        advanceWrite(size1);
        return size1;
    }

    /**
     * Resets positions, size and mark only. The array and its old bytes stay, and the capacity
     * does not shrink.
     */
    public void clear() {
        writePos = 0;
        readPos = 0;
        size = 0;
        streamOffset = 0;
        markPos = 0;
    }

    /**
     * A single subtraction is enough because callers grow first, so writePos + i stays below twice
     * the capacity.
     */
    private void advanceWrite(final int i) {
        writePos += i;
        if (writePos >= data.length) {
            writePos -= data.length;
        }
        size += i;
    }

    /**
     * Drops i bytes from the tail by stepping writePos back. The caller must keep i at or below
     * size.
     */
    private void unwrite(final int i) {
        writePos -= i;
        if (writePos < 0) {
            writePos += data.length;
        }
        size -= i;
    }

    @Override
    public void mark() {
        // The mark is an absolute stream position, so it survives compact and later appends.
        markPos = streamOffset;
    }

    @Override
    public void reset() {
        // Steps readPos back over the bytes consumed since mark. This brings back the old bytes
        // only if no write has reused their slots since then. grow moves the mark up to the read
        // position.
        unread((int) (streamOffset - markPos));
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void resetToMark() {
        reset();
    }

    @Override
    public byte readByte() throws BufferException2 {
        // The empty check is needed because data[readPos] would otherwise return a stale byte.
        if (size == 0) {
            throw new BufferException2("OctoBuffer empty on read()");
        }
        final byte b = data[readPos];
        advance3(1);
        return b;
    }

    @Override
    public int readUnsignedByte() throws BufferException2 {
        return readByte() & 0xff;
    }

    @Override
    public boolean isClosed() {
        // True exactly when the held content runs past the array end and continues at index 0.
        return readPos + size > data.length;
    }

    // Read data -------------------------------------------------------------------------------------------------------

    @Override
    public int indexOf(final byte[] bytes, final int off) {
        // Searches by brute force and returns the offset from readPos of the first full match, or
        // -1. An empty pattern matches at max(off, 0). The inner loop wraps p on its own, so a
        // match may straddle the array end. With size 5 and a pattern of 2 bytes, start offsets 0
        // to 3 are tried.
        if (off >= size) {
            return -1;
        }

        final int offset = Math.max(off, 0);
        if (bytes.length == 0) {
            return offset;
        } else if (bytes.length > size - offset) {
            return -1;
        }

        indexloop:
        for (int ii = offset; ii < size - bytes.length + 1; ii++) {

            int p = readPos + ii;
            for (int jj = 0; jj < bytes.length; jj++, p++) {
                if (p >= data.length) {
                    p -= data.length;
                }
                if (bytes[jj] != data[p]) {
                    continue indexloop;
                }
            }
            return ii;
        }
        return -1;
    }

    public boolean startsWith(final byte[] bytes) {
        // A null pattern or one longer than the content gives false. The walk wraps from the last
        // array index to 0.
        if (bytes == null || size < bytes.length) {
            return false;
        }
        int p = readPos;
        for (int i = 0; i < bytes.length; i++) {
            if (data[p] != bytes[i]) {
                return false;
            }
            p++;
            if (p >= data.length) {
                p -= data.length;
            }
        }
        return true;
    }

    @Override
    public int read4(final byte[] bytes) {
        // Consuming read into the whole array. It returns -1 when empty, as read does.
        return read(bytes, 0, bytes.length);
    }

    @Override
    public byte[] peek(final int offset, final int length) {
        // Copies length bytes starting offset bytes after readPos without consuming them. The
        // range is not checked against size.
        final byte[] ret = new byte[length];
        copyTo(offset, ret, 0, length);
        return ret;
    }

    /**
     * i is p + 2 - capacity. When it is zero or less, both bytes are before the array end;
     * otherwise the low byte is at index 0. Callers cast to short, which drops the sign-extended
     * high bits.
     */
    private int readShortBytes(final int p, final int i) {
        if (i <= 0) {
            return (data[p] << 8) | (data[p + 1] & 0xFF);
        } else {
            return (data[p] << 8) | (data[0] & 0xFF);
        }
    }

    public short readShortAt(final long offset) {
        // Reads at an absolute stream position after a range check, without consuming.
        final int p = indexForPosition(offset, 2);
        return (short) readShortBytes(p, p + 2 - data.length);
    }

    /**
     * i counts how many of the four bytes fall past the array end (1 to 3), and those bytes come
     * from indexes 0 onward. With capacity 8 and p = 6, i is 2, so the bytes are data[6], data[7],
     * data[0] and data[1].
     */
    private int readIntAt(final int p, final int i) {
        if (i <= 0) {
            return data[p] << 24 | (data[p + 1] & 0xFF) << 16 | (data[p + 2] & 0xFF) << 8 | data[p + 3] & 0xFF;
        } else if (i == 1) {
            return data[p] << 24 | (data[p + 1] & 0xFF) << 16 | (data[p + 2] & 0xFF) << 8 | (data[0] & 0xFF);
        } else if (i == 2) {
            return data[p] << 24 | (data[p + 1] & 0xFF) << 16 | (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
        } else {
            return data[p] << 24 | (data[0] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
        }
    }

    /**
     * If at most three bytes overflow, the high int is contiguous and only the low int wraps.
     * Otherwise the high int wraps with i - 4 overflow bytes and the low int starts at index i -
     * 4. With capacity 8 and p = 5, i is 5: the high int is 5, 6, 7, 0 and the low int is 1 to 4.
     */
    private long readLongAt(final int p, final int i) {
        if (i <= 3) {
            return (long) readIntAt(p, 0) << 32 | readIntAt(p + 4, i) & 0xFFFFFFFFL;
        } else {
            return (long) readIntAt(p, i - 4) << 32 | readIntAt(i - 4, 0) & 0xFFFFFFFFL;
        }
    }

    @Override
    public boolean isDirect() {
        return false;
    }

    @Override
    public long skip(final long skip) {
        // A negative count fails the assertion. A larger count is clipped to size, and the clipped
        // count is returned.
        if (skip < 0) {
            Assert.checkWithMessage(false, "{%]4Nr" + skip);
        }
        final int s = (int) Math.min(skip, size);
        advance3(s);
        return s;
    }

    public long truncate(final long n) {
        // Removes up to n bytes from the end of the content, the opposite side from skip.
        final int s = (int) Math.min(n, size);
        unwrite(s);
        return s;
    }

    /**
     * Appends size1 bytes without writing them, so they hold whatever the array had there. It
     * returns the absolute position of the first reserved byte so a writer can fill it later
     * through writeIntAt and the like. With streamOffset 100 and size 10, reserving 4 returns 110.
     */
    public long reserve(final int size1) {
        if (size + size1 > data.length) {
            grow(size1);
        }
        advanceWrite(size1);
        return streamOffset + size - size1;
    }

    public int copyTo(final int index, final byte[] dst, final int off, final int len) {
        // The index is relative to readPos and may be negative down to -capacity, which the first
        // correction handles. Nothing is consumed, and len is not checked against size.
        int p = readPos + index;
        if (p < 0) {
            p += data.length;
        }
        if (p >= data.length) {
            p -= data.length;
        }
        final int left1 = Math.min(data.length - p, len);
        System.arraycopy(data, p, dst, off, left1);
        if (left1 != len) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            System.arraycopy(data, 0, dst, off + left1, len - left1);
        }
        return len;
    }

    @Override
    public int read3(final byte[] bytes, final int off) {
        // Copies all content to bytes from off without consuming it. The destination needs size
        // bytes of room.
        final int left1 = Math.min(data.length - readPos, size);
        System.arraycopy(data, readPos, bytes, off, left1);
        if (left1 != size) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            System.arraycopy(data, 0, bytes, off + left1, size - left1);
        }
        return size;
    }

    /**
     * Takes all content into bytes from off, which needs size bytes of room.
     */
    @Override
    public int readInto(final byte[] bytes, final int off) {
        final int n = read3(bytes, off);
        advance3(n);
        return n;
    }

    @Override
    public int read(final byte[] bytes, final int off, final int len) {
        // An empty buffer returns -1, as a stream does at end of input. len 0 returns 0 before
        // anything is copied.
        if (size == 0) {
            return -1;
        }
        if (len == 0) {
            return 0;
        }
        final int size2 = Math.min(len, size);
        final int left1 = Math.min(data.length - readPos, size2);
        System.arraycopy(data, readPos, bytes, off, left1);
        if (left1 != size2) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            System.arraycopy(data, 0, bytes, off + left1, size2 - left1);
        }
        advance3(size2);
        return size2;
    }

    public int prependByte(final int byte1) {
        // grow must run before unread, because unread assumes room and grow resets readPos to 0.
        // After a grow, unread(1) wraps readPos to the last array index.
        if (size + 1 > data.length) {
            grow(1);
        }
        unread(1);

        data[readPos] = (byte) byte1;
        return 1;
    }

    /**
     * The bytes go in front of the current content and streamOffset drops by 4. p1 is the count of
     * bytes that wrap to index 0.
     */
    public int prependInt(final int int1) {
        if (size + 4 > data.length) {
            grow(4);
        }
        unread(4);

        final int p1 = readPos + 4 - data.length;
        writeIntBytes(readPos, p1, int1);
        return 4;
    }

    public int prependAll(final byte[] bytes) {
        return prependBytes(bytes, 0, bytes.length);
    }

    public int prependBytes(final byte[] bytes, final int off, final int len) {
        // Prepends in at most two runs starting at the new readPos. The prepended bytes keep their
        // order ahead of the existing content.
        if (size + len > data.length) {
            grow(len);
        }
        unread(len);

        final int left1 = Math.min(data.length - readPos, len);
        System.arraycopy(bytes, off, data, readPos, left1);
        if (left1 != len) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            System.arraycopy(bytes, off + left1, data, 0, len - left1);
        }
        return len;
    }

    /**
     * Each char keeps only its low 8 bits, so only chars up to 0xFF are stored as they are.
     */
    public int prependChars(final String charSequence) {
        final int len = charSequence.length();

        if (size + len > data.length) {
            grow(len);
        }
        unread(len);

        final int left1 = Math.min(data.length - readPos, len);

        int off = 0;
        for (int i = readPos; off < left1; i++, off++) {
            data[i] = (byte) charSequence.charAt(off);
        }

        if (left1 != len) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            for (int i = 0; off < len; i++, off++) {
                data[i] = (byte) charSequence.charAt(off);
            }
        }

        return len;
    }

    /**
     * Moves the read side back i bytes and widens the content. The caller must already have room,
     * since size + i must stay within the capacity.
     */
    private void unread(final int i) {
        readPos -= i;
        if (readPos < 0) {
            readPos += data.length;
        }
        size += i;
        streamOffset -= i;
    }

    public int prependShort(final int short1) {
        // Grows when needed, then writes the big-endian short in the two slots before the old
        // first byte.
        if (size + 2 > data.length) {
            grow(2);
        }

        unread(2);

        final int p1 = readPos + 2 - data.length;
        writeShortBytes(readPos, p1, short1);
        return 2;
    }


    // Grow data -------------------------------------------------------------------------------------------------------

    private int indexForPosition(final long stPos, final int len) {
        // Accepts only ranges that lie fully inside the held content. With streamOffset 100 and
        // size 10, position 108 with length 2 passes, but length 3 throws.
        if (streamOffset > stPos || streamOffset + size < len + stPos) {
            throw new BufferRangeException(stPos, len, streamOffset, streamOffset + size);
        }
        int p = readPos + (int) (stPos - streamOffset);
        if (p >= data.length) {
            p -= data.length;
        }
        return p;
    }

    /**
     * Maps an absolute position for writing. A position before the content seeks back. The content
     * is extended when the range reaches past the end, and the added bytes are whatever the array
     * held.
     */
    private int indexFor(final long stPos, final int len) {
        if (streamOffset > stPos) {
            seek(stPos);
        }
        int p = (int) (stPos - streamOffset);
        if (p + len > data.length) {
            grow(p + len - data.length);
        }

        // With streamOffset 100, size 10, position 112 and length 4, the content grows by 6 bytes
        // to size 16.
        final long needMoreData = len + stPos - (streamOffset + size);
        advanceWrite((int) Math.max(0, needMoreData));

        // readPos is added only after the possible grow, because grow resets readPos to 0.
        p += readPos;
        if (p >= data.length) {
            p -= data.length;
        }
        return p;
    }

    /**
     * Returns false when moving back leaves the mark after the new read position.
     */
    public boolean seek(final long pos) {
        boolean markKept = true;
        // A target past the end drops all content and restarts empty at that position.
        if (streamOffset + size < pos) {
            clear();
            streamOffset = pos;
        } else if (streamOffset <= pos) {
            // A target inside the content consumes the bytes before it.
            advance3((int) (pos - streamOffset));
        } else {
            // A target before the content unreads back to it. The restored bytes are whatever the
            // array still holds in those slots.
            final int back = (int) (streamOffset - pos);
            if (size + back > data.length) {
                grow(back);
            }
            unread(back);
            if (markPos > streamOffset) {
                markKept = false;
            }
        }
        return markKept;
    }

    private void grow(final int risingBy) {
        // Computed as a long so that size + risingBy cannot overflow before the limit check.
        final long currentlyNeed = size + risingBy;
        if (currentlyNeed > Integer.MAX_VALUE) {
            throw new OutOfMemoryError("Had " + size + " bytes. Wanted additional " + risingBy + " bytes");
        }

        // Grows by a factor of 1.5, starting from at least 2, until the capacity is strictly above
        // the need. With capacity 52 and a need of 60, the new capacity is 78. With capacity 0 and
        // a need of 1, it is 3.
        long newTarget = Math.max(2, data.length);
        while (newTarget <= currentlyNeed) {
            newTarget = (newTarget * 3) >>> 1;
        }
        newTarget = Math.min(Integer.MAX_VALUE, newTarget);

        // When the cap leaves the length unchanged, it logs and returns without growing.
        if (newTarget == data.length) {
            Log2.log((Object) ("{%]jyG" + data.length + " " + risingBy), 5, "{%]My3");
            return;
        }
        if (newTarget > 32 * 1024 * 1024) {
            Log2.log((Object) ("{%]VaB" + data.length + "{%]e1N" + risingBy + "{%]JSV" + newTarget), 5, "{%]My3");
        }

        final byte[] newData = new byte[(int) newTarget];

        if (readPos + size <= data.length) {
            // no wrap, we can just copy the array
            System.arraycopy(data, readPos, newData, 0, size);
        } else {
            // wrap, we copy to new array
            if (size != 0) {
                // The two runs add up to size, because writePos equals readPos + size - capacity
                // when the content wraps.
                final int copy1Length = data.length - readPos;
                final int copy2Length = writePos;
                System.arraycopy(data, readPos, newData, 0, copy1Length);
                System.arraycopy(data, 0, newData, copy1Length, copy2Length);
            }
        }

        // Bytes before readPos are not copied, so the mark cannot stay before the new start and is
        // moved to the current read position.
        markPos = streamOffset;

        readPos = 0;
        writePos = size;
        data = newData;
    }

    /**
     * Consuming decode of len bytes. A negative len or one above size throws BufferException2. The
     * name "GUESS" lets PropertyDump.guessCharset pick the charset from the bytes. An unsupported
     * charset surfaces as a RuntimeException.
     */
    public String readString(final int len, final String charSet) throws BufferException2 {
        if (len < 0) {
            throw new BufferException2("readString in Octobuffer: " + len + " < 0");
        }
        if (len > size) {
            throw new BufferException2("readString in Octobuffer: " + len + " > " + size);
        }
        if (len == 0) {
            return "";
        }

        final String osCharset = Platforms.asIs(charSet.equals("GUESS") ? PropertyDump.guessCharset(data, readPos, len) : charSet);
        try {
            // The strict comparison sends a run that ends exactly at the array end through the
            // copying path, which still decodes it the same way.
            if (readPos + len < data.length) {
                final String ret = new String(data, readPos, len, osCharset);
                advance3(len);
                return ret;
            } else {
                final byte[] data1 = readBytes2(len);
                return new String(data1, osCharset);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a debug rendering of up to len bytes in two pieces across the wrap, without consuming
     * them. An empty buffer renders as "{}".
     */
    public String peekString(final int len) {
        if (isEmpty()) {
            return "{}";
        }
        final int wantedSize = Math.min(size, len);
        final int left1 = Math.min(data.length - readPos, wantedSize);
        String str = PropertyDump.toDebugString(data, readPos, left1);
        if (left1 != wantedSize) {
            str += PropertyDump.toDebugString(data, 0, wantedSize - left1);
        }
        return str;
    }

    @Override
    public String toText() {
        // Decodes all content without consuming it.
        if (isEmpty()) {
            return "";
        }
        final int left1 = Math.min(data.length - readPos, size);
        // A masked value of 0x80 marks a UTF-8 continuation byte (10xxxxxx). At index 0 it means a
        // character started before the array end, so the two runs cannot be decoded apart.
        if (left1 != size && (data[0] & 0xC0) == 0x80) {
            // a multi-byte character spans the wrap, so decode a contiguous copy
            return StringCodec.decode(peekBytes(), 0, size);
        }
        String str = StringCodec.decode(data, readPos, left1);
        if (left1 != size) {
            str += StringCodec.decode(data, 0, size - left1);
        }
        return str;
    }

    public String readLine(final String charsetName) {
        // Scans from readPos, wrapping at the array end, for the first CR or LF. length is the
        // count of bytes before it, or all of size when there is none.
        int p = readPos;
        int length = 0;
        while (length < size) {
            if (p == data.length) {
                p = 0;
            }
            if (data[p] == '\n' || data[p] == '\r') {
                break;
            }
            p++;
            length++;
        }

        final String undecodedNoNewline;
        try {
            // The reference comparison matches the literal passed by readLine(), which takes the
            // single-argument readString path. Other names go through the charset lookup.
            undecodedNoNewline = charsetName == "UTF-8" ? readString(length) : readString(length, charsetName);
        } catch (final BufferException2 e) {
            throw new RuntimeException(e);
        }
        // Consumes at most one CR and then at most one LF, so CRLF, a lone CR and a lone LF each
        // end one line.
        if (size != 0 && data[readPos] == '\r') {
            advance3(1); //Skip new line characters
        }
        if (size != 0 && data[readPos] == '\n') {
            advance3(1); //Skip new line characters
        }
        return undecodedNoNewline; // decoded, with newline removed
    }

    public String readLine() {
        return readLine("UTF-8");
    }

    public int capacity() {
        return data.length;
    }

    @Override
    public Cursor openStream() {
        return new Cursor(this);
    }

    @Override
    public String toString() {
        // Shows at most 8 KiB of content in debug form.
        return peekString(8 * 1024);
    }

    public int writeLengthPrefixed(final String s) {
        // Writes a 4-byte big-endian byte count, then the bytes, and returns both together. "abc"
        // becomes 00 00 00 03 61 62 63, giving 7. The ASCII path uses the char count because each
        // char is one byte.
        final int byteCount;
        if (PropertyDump.isAscii(s)) {
            writeInt(s.length());
            byteCount = writeAscii(s);
        } else {
            final byte[] bytes = StringCodec.encode(s);
            writeInt(bytes.length);
            byteCount = write(bytes);
        }
        return byteCount + 4;
    }

    public long setPosition(final long pos) {
        // Renumbers the stream without moving any bytes and returns the old start position. The
        // mark is reset to the new start.
        final long p = streamOffset;
        streamOffset = pos;
        markPos = streamOffset;
        return p;
    }

    public long getEnd() {
        // Absolute position just past the last held byte.
        return streamOffset + size;
    }

    @Override
    public long getLongValue() {
        return streamOffset;
    }

    // writes -------------------------------------------------------------------------------------------------------

    public int writeBoolean(final boolean bool) {
        // Appends a single byte, 1 or 0.
        return advance(bool ? 1 : 0);
    }

    /**
     * Like prependChars, each char is truncated to its low 8 bits. The append runs in at most two
     * parts around the wrap.
     */
    public int writeAscii(final String s) {
        final int len = s.length();
        if (size + len > data.length) {
            grow(len);
        }
        final int left1 = Math.min(data.length - writePos, len);

        int off = 0;
        for (int i = writePos; off < left1; i++, off++) {
            data[i] = (byte) s.charAt(off);
        }

        if (left1 != len) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            for (int i = 0; off < len; i++, off++) {
                data[i] = (byte) s.charAt(off);
            }
        }

        advanceWrite(len);

        return len;
    }

    public int writeCrLf() {
        // Appends CR then LF and returns 2.
        return advance(13) + advance(10);
    }

    private final void writeShortBytes(final int p, final int i, final int short1) {
        // i is the count of bytes past the array end, here 0 or 1. When it is 1, the low byte goes
        // to index 0.
        if (i <= 0) {
            data[p] = (byte) (short1 >>> 8);
            data[p + 1] = (byte) (short1);
        } else {
            data[p] = (byte) (short1 >>> 8);
            data[0] = (byte) (short1);
        }
    }

    private final void writeIntBytes(final int p, final int i, final int int1) {
        // Mirror of readIntAt. Bytes past the array end go to indexes 0, 1 and 2 in order.
        if (i <= 0) {
            data[p] = (byte) (int1 >>> 24);
            data[p + 1] = (byte) (int1 >>> 16);
            data[p + 2] = (byte) (int1 >>> 8);
            data[p + 3] = (byte) (int1);
        } else if (i == 1) {
            data[p] = (byte) (int1 >>> 24);
            data[p + 1] = (byte) (int1 >>> 16);
            data[p + 2] = (byte) (int1 >>> 8);
            data[0] = (byte) (int1);
        } else if (i == 2) {
            data[p] = (byte) (int1 >>> 24);
            data[p + 1] = (byte) (int1 >>> 16);
            data[0] = (byte) (int1 >>> 8);
            data[1] = (byte) (int1);
        } else {
            data[p] = (byte) (int1 >>> 24);
            data[0] = (byte) (int1 >>> 16);
            data[1] = (byte) (int1 >>> 8);
            data[2] = (byte) (int1);
        }
    }

    private final void writeLongBytes(final int p, final int i, final long long1) {
        // Mirror of readLongAt. With capacity 8 and p = 5, i is 5, so the high int goes to 5, 6, 7
        // and 0, and the low int goes to 1 to 4.
        if (i <= 0) {
            data[p] = (byte) (int) (long1 >>> 56);
            data[p + 1] = (byte) (int) (long1 >>> 48);
            data[p + 2] = (byte) (int) (long1 >>> 40);
            data[p + 3] = (byte) (int) (long1 >>> 32);
            data[p + 4] = (byte) (int) (long1 >>> 24);
            data[p + 5] = (byte) (int) (long1 >>> 16);
            data[p + 6] = (byte) (int) (long1 >>> 8);
            data[p + 7] = (byte) (int) long1;
        } else if (i <= 3) {
            writeIntBytes(p, 0, (int) (long1 >>> 32));
            writeIntBytes(p + 4, i, (int) long1);
        } else {
            writeIntBytes(p, i - 4, (int) (long1 >>> 32));
            writeIntBytes(i - 4, 0, (int) long1);
        }
    }

    public int writeShort(final int short1) {
        // The overflow count is computed after the possible grow, because grow changes both
        // writePos and the capacity.
        if (size + 2 > data.length) {
            grow(2);
        }
        final int p1 = writePos + 2 - data.length;
        writeShortBytes(writePos, p1, short1);
        advanceWrite(2);
        return 2;
    }

    public int writeShortAt(final long pos, final int short1) {
        // Overwrites, or extends the content up to, an absolute position. This is typically used
        // to fill a slot from reserve.
        final int p = indexFor(pos, 2);
        writeShortBytes(p, p + 2 - data.length, short1);
        return 2;
    }

    public int writeInt(final int int1) {
        // Appends a big-endian int, splitting it at the array end when needed.
        if (size + 4 > data.length) {
            grow(4);
        }
        final int p1 = writePos + 4 - data.length;
        writeIntBytes(writePos, p1, int1);
        advanceWrite(4);
        return 4;
    }

    public int writeIntAt(final long pos, final int int1) {
        // Same as writeShortAt, for four bytes.
        final int p = indexFor(pos, 4);
        writeIntBytes(p, p + 4 - data.length, int1);
        return 4;
    }

    public int writeLong(final long long1) {
        // Appends a big-endian long. The overflow count tells writeLongBytes how to split it.
        if (size + 8 > data.length) {
            grow(8);
        }
        final int p1 = writePos + 8 - data.length;
        writeLongBytes(writePos, p1, long1);
        advanceWrite(8);
        return 8;
    }

    public int writeString(final String value) {
        // ASCII text is stored one byte per char; anything else goes through StringCodec.encode.
        // The return value is the number of bytes written.
        return PropertyDump.isAscii(value) ? writeAscii(value) : write(StringCodec.encode(value));
    }

    public int writeZeroTerminated(final String value) {
        // Appends a 0 terminator and counts it, matching readZeroTerminatedBytes.
        final int len = writeString(value);
        advance(0);
        return len + 1;
    }

    @Override
    public String readString(int len) throws BufferException2 {
        if (len < 0) {
            throw new BufferException2("readString in Octobuffer: " + len + " < 0");
        }
        if (len > size) {
            throw new BufferException2("readString in Octobuffer: " + len + " > " + size);
        }
        if (len == 0) {
            return "";
        }
        // Decodes in place when the run does not wrap; otherwise it decodes a copy taken by
        // readBytes2. Both paths consume len bytes.
        if (readPos + len <= data.length) {
            final String ret = StringCodec.decode(data, readPos, len);
            advance3(len);
            return ret;
        } else {
            return StringCodec.decode(readBytes2(len));
        }
    }

    @Override
    public String readUtf() throws BufferException2 {
        // Reads a 4-byte length, then that many bytes, which is the layout writeLengthPrefixed
        // produces.
        return readString(readInt2());
    }

    @Override
    public int write(final byte[] bytes) {
        return write(bytes, 0, bytes.length);
    }

    // reads -----------------------------------------------------------------

    @Override
    public byte[] toBytes() {
        // Consuming copy of all content. An empty buffer returns the shared empty array.
        if (size == 0) {
            return ArrayUtils.EMPTY_BYTES;
        }
        byte[] data1 = new byte[size];
        final int left1 = Math.min(data.length - readPos, size);
        System.arraycopy(data, readPos, data1, 0, left1);
        if (left1 != size) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            System.arraycopy(data, 0, data1, left1, size - left1);
        }
        advance3(size);
        return data1;
    }

    public byte[] peekBytes() {
        // Same copy as toBytes, but it leaves the content in place.
        final byte[] bytes = new byte[size];
        final int left1 = Math.min(data.length - readPos, size);
        System.arraycopy(data, readPos, bytes, 0, left1);
        if (left1 != size) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            System.arraycopy(data, 0, bytes, left1, size - left1);
        }
        return bytes;
    }

    @Override
    public short readShort2() throws BufferException2 {
        // Each fixed-width read checks size first, reads at readPos with the overflow count and
        // then consumes. For an int with capacity 8 and readPos 6, the overflow count is 2.
        if (size < 2) {
            throw new BufferException2("OctoBuffer not large enough (" + size + ") for readShort()");
        }
        final int p1 = readPos;
        final int p2 = readPos + 2 - data.length;
        final int s = readShortBytes(p1, p2);
        advance3(2);
        return (short) s;
    }

    @Override
    public int readInt2() throws BufferException2 {
        if (size < 4) {
            throw new BufferException2("OctoBuffer not large enough (" + size + ") for readInt()");
        }
        final int p1 = readPos;
        final int p2 = readPos + 4 - data.length;
        final int in = readIntAt(p1, p2);
        advance3(4);
        return in;
    }

    @Override
    public long readLong2() throws BufferException2 {
        if (size < 8) {
            throw new BufferException2("OctoBuffer not large enough (" + size + ") for readLong()");
        }
        final int p1 = readPos;
        final int p2 = readPos + 8 - data.length;
        final long lon = readLongAt(p1, p2);
        advance3(8);
        return lon;
    }

    //Helpers

    @Override
    public byte[] readBytes2(final int len) throws BufferException2 {
        // A negative len or one above size throws, and len 0 returns the shared empty array.
        // Otherwise it copies in one or two runs and consumes.
        if (len < 0) {
            throw new BufferException2("OctoBuffer cannot read negative bytes in readBytes(). " + len);
        }
        if (len > size) {
            throw new BufferException2("OctoBuffer not large enough for readBytes(). " + len + " > " + size);
        }
        if (len == 0) {
            return ArrayUtils.EMPTY_BYTES;
        }

        final byte[] bytes = new byte[len];
        int left1 = Math.min(data.length - readPos, len);
        System.arraycopy(data, readPos, bytes, 0, left1);
        if (left1 != len) {
            // If wrap, the we consume from the beginning of the array again (no reset of target index)
            int left2 = len - left1;
            System.arraycopy(data, 0, bytes, left1, left2);
        }
        advance3(len);
        return bytes;
    }

    @Override
    public byte[] toByteArray() {
        // Returns the backing array itself. The content starts at position() and may wrap;
        // equalsContent reads other buffers this way.
        return data;
    }

    private void advance3(final int i) {
        // Consumes i bytes and moves streamOffset forward by the same amount. The caller must keep
        // i at or below size.
        readPos += i;
        if (readPos >= data.length) {
            readPos -= data.length;
        }
        size -= i;
        streamOffset += i;
    }

    public byte[] extractBytes() {
        // Return data buffer if readpos=0 and size=len
        byte[] bytes;
        // When the array is exactly full from index 0, it is handed over whole and this buffer
        // keeps the shared empty array, so the next write grows from scratch. Otherwise it copies
        // through toBytes. Either way all content is consumed and streamOffset moves past it.
        if (size == data.length && readPos == 0) {
            bytes = data;
            data = ArrayUtils.EMPTY_BYTES;
            streamOffset += size;
            size = 0;
            readPos = 0;
            writePos = 0;
        } else {
            bytes = toBytes();
        }
        return bytes;
    }


    public byte[] readZeroTerminatedBytes() throws BufferException2 {
        // With content 'h', 'i', 0, 'x', idx is 2. It returns "hi" and consumes the terminator,
        // leaving 'x'.
        final int idx = indexOfByte((byte) 0, 0);
        if (idx < 0) {
            throw new BufferException2("Did not find 0 terminator. Buffer size is " + size);
        }
        final byte[] bytes = readBytes2(idx);
        Assert.check(readByte() == 0); // remove 0 terminator
        return bytes;
    }

    public String readCString() throws BufferException2 {
        return StringCodec.decode(readZeroTerminatedBytes());
    }

    public OctoBuffer(final int bufferSize) {
        this(bufferSize, false);
    }

    public OctoBuffer() {
        // Default capacity is 52 bytes.
        this(52);
    }

    public OctoBuffer(final int size, final boolean tryDirect) {
        // Both branches allocate an ordinary heap array, so tryDirect makes no difference. A size
        // of 0 uses the shared empty array, and the first write then grows it.
        if (size == 0) {
            data = ArrayUtils.EMPTY_BYTES;
        } else {
            if (tryDirect) {
                data = new byte[size];
            } else {
                data = new byte[size];
            }
        }
        clear();
    }

    public OctoBuffer(final byte[] bytes) {
        this(0, bytes, 0, bytes.length);
    }

    public OctoBuffer(final byte[] bytes, final int offset, final int len) {
        this(0, bytes, offset, len);
    }

    @Override
    public int position() {
        return readPos;
    }

    public OctoBuffer(final long positionInStream, final byte[] bytes, final int offset, final int len1) {
        // Adopts bytes without copying. The content is len1 bytes starting at offset, and it wraps
        // to index 0 when offset + len1 passes the end.
        if (offset != 0 && offset >= bytes.length) {
            Assert.checkWithMessage(false, "{%]c3g" + offset + "{%]tVz" + bytes.length + "{%]/0W");
        }
        if (len1 > bytes.length) {
            Assert.checkWithMessage(false, "{%]31q" + len1 + "{%]FTI" + bytes.length + "{%]/0W");
        }

        if (bytes.length == 0) {
            data = ArrayUtils.EMPTY_BYTES;
        } else {
            data = bytes;
        }

        streamOffset = positionInStream;
        markPos = streamOffset;
        size = len1;
        readPos = offset;
        writePos = offset + len1;
        // When offset + len1 equals the array length, writePos wraps to 0, which marks a full
        // buffer.
        if (writePos >= data.length) {
            writePos -= data.length;
        }
    }

    public OctoBuffer(final OctoBuffer length1) {
        // The array is cloned, so the new buffer is independent of the one passed in.
        data = (byte[]) length1.data.clone();
        markPos = length1.markPos;
        streamOffset = length1.streamOffset;
        writePos = length1.writePos;
        readPos = length1.readPos;
        size = length1.size;
    }

    public void wrap(final byte[] bytes, final int len) {
        // Adopts bytes with its content starting at index 0, clipped to the array length.
        // Positions and mark restart at 0.
        clear();
        data = bytes;
        advanceWrite(len > data.length ? data.length : len);
    }

    @Override
    public int describe() {
        return size;
    }

    /** The number of bytes held. */
    public int size() {
        return size;
    }

    public void compact() {
        // Moves the content to index 0. A wrapped content is copied into a new array of the same
        // length, while unwrapped content is shifted in place. streamOffset and the mark are
        // unchanged.
        if (readPos != 0) {
            if (readPos + size <= data.length) {
                //No wrap
                System.arraycopy(data, readPos, data, 0, size);
            } else {
                //With wrap
                byte[] newData = new byte[data.length];
                final int left1 = data.length - readPos;
                final int left2 = writePos;
                System.arraycopy(data, readPos, newData, 0, left1);
                System.arraycopy(data, 0, newData, left1, left2);
                data = newData;
            }
            readPos = 0;
            writePos = size;
        }
    }

    @Override
    public int hashCode() {
        final int hash;
        // The second run is hashed with the first run's result as its seed, so both runs feed one
        // value.
        if (readPos + size <= data.length) {
            // no wrap
            hash = ByteUtils.hash(data, readPos, size, 4242);
        } else {
            // wrapped
            final int left1 = data.length - readPos;
            final int hash1 = ByteUtils.hash(data, readPos, left1, 4242);
            hash = ByteUtils.hash(data, 0, size - left1, hash1);
        }
        return hash;
    }

    /**
     * Makes a hashcode from the content at a given offset of a given length.
     */
    public int hashAt(final long stPos, final int len) {
        // Hashes len bytes at an absolute position, after the same range check as the other
        // position-based reads.
        final int p1 = indexForPosition(stPos, len);
        return hashRange(p1, len);
    }

    private int hashRange(final int p1, final int len) {
        // p1 comes from indexForPosition and is already a valid array index.
        final int left1 = Math.min(data.length - p1, len);
        final int hash1 = ByteUtils.hash(data, p1, left1, 4242);
        int hash;
        if (left1 != len) {
            // If wrap, the we consume from the beginning of the array again
            hash = ByteUtils.hash(data, 0, len - left1, hash1);
        } else {
            hash = hash1;
        }
        return hash;
    }


    @Override
    public boolean equals(Object o) {
        // The true flag makes equal buffers also agree on their stream position, not just their
        // bytes.
        return equalsContent(o, true);
    }

    // Writers -------------------------------------------------------------------------------------------------

    @Override
    public int pipeTo(ByteConsumer consumer) {
        // Hands the content to the consumer in at most two calls without consuming it, and returns
        // size.
        final int len = Math.min(data.length - readPos, size);
        consumer.write(data, readPos, len);
        if (len != size) {
            consumer.write(data, 0, size - len);
        }
        return size;
    }

    @Override
    public int consume(ByteSource2 source) {
        // A ByteReader can read straight into the array. Any other source pushes its bytes through
        // this buffer's write.
        if (source instanceof ByteReader) {
            return readFrom((ByteReader) source);
        }
        return source.pipeTo(this);
    }

    public int fillFrom(InputStream in, int desired, boolean blocking) throws IOException {
        // Reads up to desired bytes and returns the number read. A non-blocking call stops as soon
        // as available() reports 0. End of stream returns the count so far.
        int read2 = 0;

        boolean first = true;
        while (desired > 0) {
            int av = in.available();
            int left1;
            if (av == 0) {
                if (!blocking) {
                    return read2;
                }
                left1 = data.length - size;
                if (left1 == 0) {
                    // With no free room and nothing available, a blocking call reads a single byte
                    // only on its first pass, then asks for a 4 KiB chunk. The single byte goes
                    // through advance, which grows the array.
                    if (first) {
                        int b = in.read();
                        if (b < 0) {
                            return read2;
                        }
                        advance(b);
                        desired--;
                        read2++;
                    }
                    // Go straight to reading 128 * 32 bytes
                    left1 = 4 * 1024;
                }
                first = false;
            } else {
                left1 = Math.max(av, data.length - size);
            }

            // Each chunk is capped at the remaining desired count and at 128 MiB.
            left1 = MathUtils.min3(left1, desired, 128 * 1024 * 1024);
            if (size + left1 > data.length) {
                grow(left1);
            }

            do {
                final int read1;

                // A single read never crosses the array end. The rest of the chunk is read from
                // index 0 on the next pass of the loop.
                if (writePos + left1 < data.length) {
                    read1 = in.read(data, writePos, left1);
                } else {
                    read1 = in.read(data, writePos, data.length - writePos);
                }
                if (read1 < 0) {
                    return read2;
                }
                advanceWrite(read1);
                desired -= read1;
                left1 -= read1;
                read2 += read1;
                av -= read1; // we read this amount, thus less left to consume now
            } while (left1 > 0 && (blocking || av > 0));
        }
        return read2;
    }


    public int readFrom(ByteReader src) {
        // The local size is the source's byte count and shadows the field, so the field is written
        // as this.size.
        final int size = src.describe();
        if (size <= 0) {
            return 0;
        }
        if (this.size + size > data.length) {
            grow(size);
        }
        // When the whole source fits before the array end, it is read in one step. The buffer
        // advances by the count readInto reports.
        if (data.length - writePos >= size) {
            // All in one step
            final int position = src.readInto(data, writePos);
            advanceWrite(position);
            return position;
        } else {
            // Must step over edge of buffer
            return src.pipeTo(this);
        }
    }

    public int appendAll(final ByteSource src) {
        // Appends every byte the source reports through appendN.
        return appendN(src, src.describe());
    }

    private boolean equalsContent(Object o, boolean bool) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        // Walks both rings in step, using the other object's backing array from toByteArray and
        // its start index from position(). Each side wraps at its own array length.
        if (o instanceof ByteStream) {
            final ByteStream b2 = (ByteStream) o;
            if (size != b2.describe()) {
                return false;
            }
            if (bool && streamOffset != b2.getLongValue()) {
                return false;
            }
            int p1 = readPos;
            int p2 = b2.position();
            final byte[] bytes = b2.toByteArray();
            for (int i = 0; i < size; i++, p1++, p2++) {
                if (p2 >= bytes.length) {
                    p2 -= bytes.length;
                }
                if (p1 >= data.length) {
                    p1 -= data.length;
                }
                if (data[p1] != bytes[p2]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


}
