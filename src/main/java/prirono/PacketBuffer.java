/*
 * Mutable datagram holding a byte array, a length and a sender or target address. A new buffer
 * uses the shared NULL_ADDRESS until setAddress replaces it.
 */
package prirono;

import prirono.util.Datagram;

public final class PacketBuffer implements Datagram {

    /**
     * Default address for new buffers; every buffer that has not had setAddress called shares this
     * one instance.
     */
    private static final HostPort2 NULL_ADDRESS = new HostPort2(0, -1);
    private int length;
    private byte[] data;
    private HostPort2 address;

    public int getLength() {
        return this.length;
    }

    public void setLength(int len) {
        this.length = len;
    }

    /**
     * Replaces the array without changing length, so callers swapping arrays must set both.
     */
    public void setData(byte[] arr) {
        this.data = arr;
    }

    public void setAddress(HostPort2 addr) {
        this.address = addr;
    }

    @Override
    public String toString() {
        return "addr:" + this.address + " len:" + this.length;
    }

    public PacketBuffer(byte[] buf) {
        this.data = buf;
        this.address = NULL_ADDRESS;
    }

    public byte[] getData() {
        return this.data;
    }

    public HostPort2 getAddress() {
        return this.address;
    }
}
