/*
 * Static byte helpers: big-endian packing of shorts, ints and longs into arrays, gzip in both
 * directions between buffers, a multiplicative hash, time formatting, and a shared random
 * generator that MathUtils also draws from.
 */
package prirono.util;

import java.io.IOException;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ByteUtils {

    /**
     * Seeded from the clock when the class loads, so each run gives a different sequence.
     */
    public static final Random random = new Random(System.currentTimeMillis());

    public static void writeLong(final byte[] b, final int off, final long l) {
        // High 32 bits go first, giving 8 big-endian bytes, so 0x0102030405060708 becomes the
        // bytes 01 through 08 from off.
        final int high = (int) (l >> 32);
        final int low = (int) l;
        writeInt(b, off, high);
        writeInt(b, off + 4, low);
    }

    public static ByteBuffer2 gzipTo(final ByteBuffer2 in, final ByteBuffer2 out) throws IOException {
        // Everything in `in` is compressed into a cursor on `out`. `finish` runs before `close` so
        // the gzip trailer is written, and `out` is returned so calls can be chained.
        final GZIPOutputStream gOut = new GZIPOutputStream(out.newCursor());
        in.writeTo(gOut);
        gOut.finish();
        gOut.close();
        return out;
    }

    public static OctoBuffer gunzip(final ByteSource bb, final int maxLength) throws IOException {
        // The gzip stream is closed in the finally block even when `fillFrom` throws; `maxLength`
        // and `true` are passed on unchanged.
        final OctoBuffer bb2 = new OctoBuffer(bb.describe());
        final GZIPInputStream gIn = new GZIPInputStream(bb.openStream());
        try {
            bb2.fillFrom(gIn, maxLength, true);
        } finally {
            gIn.close();
        }
        return bb2;
    }

    public static void writeShort(final byte[] b, final int off, final int s) {
        // Only the low 16 bits are written, high byte first, so 0x1234 becomes 0x12 then 0x34.
        b[off] = (byte) ((s >>> 8) & 0xff);
        b[off + 1] = (byte) s;
    }

    public static int hash(final byte[] data, int offset, final int length, final int initVal) {
        int val = initVal;
        for (final int no = offset + length; offset < no; offset++) {
            // Bytes are signed, so 0xFF adds -1, and overflow wraps silently. With data {1, 2} and
            // initVal 0, the value goes 0 -> 1 -> 17*1+2 = 19.
            val = 17 * val + data[offset];
        }
        return val;
    }

    public static String formatTime(final long time) {
        return new IsoDateTime(time).format("yyyy-MM-dd HH:mm:ss z");
    }

    public static int hash(final byte[] data, final int offset, final int length) {
        return hash(data, offset, length, 0);
    }

    public static void writeInt(final byte[] b, final int off, final int n) {
        // Big-endian: 0x01020304 is written as 01 02 03 04 starting at off.
        b[off] = (byte) (n >>> 24);
        b[off + 1] = (byte) (n >>> 16);
        b[off + 2] = (byte) (n >>> 8);
        b[off + 3] = (byte) n;
    }

}
