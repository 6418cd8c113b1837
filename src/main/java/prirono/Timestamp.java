package prirono;

/**
 * A sequence number remembered with the flags byte that came with it.
 */
public final class Timestamp {
    public final long value;
    public final byte flags;
    public final Timestamp next;

    public Timestamp(long value, byte flags, Timestamp next) {
        this.value = value;
        this.flags = flags;
        this.next = next;
    }

    @Override
    public String toString() {
        return value + "/" + flags;
    }
}
