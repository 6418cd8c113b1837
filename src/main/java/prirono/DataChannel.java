/*
 * Interface for sending data packets with or without a timeout, dispatching object arrays,
 * reserving slots, and flushing or closing.
 */
package prirono;

public interface DataChannel {
    void send(DataPacket dataPacket);

    void sendWithTimeout(DataPacket dataPacket, long timeoutMillis, boolean isFinalAttempt);

    void dispatch(Object[] items);

    boolean isReady();

    boolean tryReserve(int slotsNeeded, long timeoutMillis);

    void flush();

    void close();
}
