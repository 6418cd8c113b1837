/*
 * Holds a range of a byte array by offset and length without copying it. copyBytes copies exactly
 * that range into a new array, and clone wraps such a copy with offset zero.
 */
package prirono.util;

public final class ByteSlice {
    public final byte[] data;
    public final int length, offset;

    public ByteSlice(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public byte[] copyBytes() {
        byte[] t = new byte[length];
        System.arraycopy(data, offset, t, 0, length);
        return t;
    }

    @Override public Object clone() {
        return new ByteSlice(copyBytes(), 0, length);
    }


}
