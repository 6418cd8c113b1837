package prirono;

import prirono.util.ByteBuffer2;

/**
 * The Class PacketHeader holds the version, size, encryption, packing and hash of a packet.
 */
public final class PacketHeader {
    

    /**
     * <code>version</code> of the header format.
     */
    public final int version;

    /**
     * <code>size</code> of the message as a whole
     */
    public final int size;

    /**
     * <code>encryption</code> to use for this data set.
     */
    public final byte encryption;

    /**
     * <code>packing</code> scheme of the data.
     */
    public final byte packing;
    
    /**
     * <code>hash</code> of the message's body.
     */
    public final int hash;

    /**
     * Instantiate header with size, encryption and packing.
     *
     * @param size this is size.
     * @param enc the encryption.
     * @param pack the packing scheme
     * @param hash this is hash
     */
    public PacketHeader(int size, byte enc, byte pack, int hash) {
        // The version is always 13, which is at least 11, so writeTo always writes the hash, 14
        // bytes in all.
        this.version = 13;
        this.size = size;
        encryption = enc;
        packing = pack;
        this.hash = hash;
    }

    /**
     * Write header.
     *
     * @param buf the buffer to write to
     * @param offset the offset inside the buffer to write at 
     * @param msgLength the length of the data
     * @param encryption the encryption
     * @param packing the packing scheme
     */
    public static void writeHeader(
            ByteBuffer2 buf, int offset, int msgLength,
            byte encryption, byte packing) {
        // The hash skips the 14 header bytes (4+4+1+1+4) and is computed before the header is
        // written. For msgLength 100 it covers the 86 bytes from offset+14.
        int hash = buf.hashRange(offset + 14, msgLength - 14);
        new PacketHeader(msgLength, encryption, packing, hash).writeTo(buf, offset);
    }

    /**
     * Write to a buffer.
     *
     * @param buf The buffer to write to.
     * @param anchor The index to write from.
     * @return the number of bytes written.
     */
    public int writeTo(ByteBuffer2 buf, int anchor) {
        int i = 0;
        i += buf.writeIntAt(anchor + i, version);
        i += buf.writeIntAt(anchor + i, size);
        i += buf.setByte(anchor + i, encryption);
        i += buf.setByte(anchor + i, packing);
        // Headers below version 11 have no hash field and are 10 bytes long.
        if (version >= 11) {
            i += buf.writeIntAt(anchor + i, hash);
        }
        return i;
    }

    /**
     * turns the object to a string.
     *
     * @return the parts of this header (ver, size, enc, pack, hash).
     */
    @Override
	public String toString() {
        return "Header:ver=" + version + ",size=" + size + ",enc=" + encryption + ",pack=" + packing + ",hash=" + hash;
    }
}
