/*
 * Packet describing this client: start time, version, variant and product name, plus an extra
 * string. writeTo writes a short 4 and an int size slot, then the time and the four strings, and
 * finally fills the slot with the total byte count.
 */
package prirono;

import prirono.util.ByteBuffer2;

public final class ServerInfoPacket implements Packet {

    private final long timestamp;
    private final boolean fixedTime;
    public final String title;
    public final String description;
    public final String version;
    public final String extra;

    @Override
    public int writeTo(ByteBuffer2 buf, long currentTime) {
        // Sizes are added up from the write calls' return values; the int 0 reserves the size
        // slot.
        int size = buf.writeShort(4) + 0 + buf.writeInt(0);
        // The slot starts 4 bytes before the current end, right after it was written.
        int startPos = buf.size() - 4;
        // Strings go out as version, description, title, extra, which is not field order; a reader
        // must follow this order.
        int total = size + buf.writeLong(getTimeFor(currentTime)) + buf.writeString(this.version) + buf.writeString(this.description) + buf.writeString(this.title) + buf.writeString(this.extra);
        // fill in the total size over the placeholder written above
        buf.writeIntAt(startPos, total);
        return total;
    }

    private ServerInfoPacket(long timestamp, String title, String description, String version, String extra) {
        this.fixedTime = true;
        this.timestamp = timestamp;
        this.title = title;
        this.description = description;
        this.version = version;
        this.extra = extra;
    }

    public ServerInfoPacket(ConfigBase config) {
        // The extra string is empty for packets built from a config.
        this(ClientContext.startTime(), config.getProductName(), config.getVariant(), LogFormatter.version(), "");
    }

    /**
     * Returns the stored timestamp when fixedTime is set; otherwise currentTime is added to it as
     * an offset.
     */
    public long getTimeFor(long currentTime) {
        return this.fixedTime ? this.timestamp : this.timestamp + currentTime;
    }

    @Override
    public short getPriority() {
        return (short) 4;
    }

    @Override
    public int getHeaderFlags() {
        return 15;
    }
}
