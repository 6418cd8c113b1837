/*
 * Counts flush calls and data-carrying timed sends, then on the next send turns that count into an
 * increase of a running byte counter, which is stamped on the packet. tryReserve always returns
 * false.
 */
package prirono;

public final class WindowController implements DataChannel {
    private int count = 0;
    private byte flags = 0;
    private ConnectionSettings config;

    @Override
    public boolean tryReserve(int size, long time) {
        return false;
    }

    public WindowController(LogOptions options, ConnectionSettings config) {
        this.config = config;
    }

    @Override
    public void send(DataPacket packet) {
        if (this.count > 0) {
            // Example: count 5, remoteSendPerReceived 4 and remoteSendMax 3 give min(3, 20 / 10) =
            // 2. The sum is narrowed to a byte.
            this.flags = (byte)(this.flags + Math.min(this.config.remoteSendMax, this.count * this.config.remoteSendPerReceived / 10));
            this.count = 0;
        }

        packet.extraCounter = this.flags;
    }

    @Override
    public void close() {
    }

    @Override
    public void dispatch(Object[] items) {
    }

    @Override
    public void flush() {
        ++this.count;
    }

    @Override
    public void sendWithTimeout(DataPacket packet, long time, boolean flag) {
        if (packet.hasData) {
            ++this.count;
        }

    }

    @Override
    public boolean isReady() {
        // Ready while flushes or sends have been counted since the last send.
        return this.count > 0;
    }
}
