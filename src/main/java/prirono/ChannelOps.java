package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * The Interface ChannelOps holds the operations on a channel.
 */
public interface ChannelOps {
 
    /**
     * Read buffer.
     *
     * @param dst the dst
     * @param count the count
     * @return the int
     */
    int readBuffer(ByteSource dst, int count);

    /**
     * Read message.
     *
     * @param dst the dst
     * @param count the count
     * @return the int
     */
    int readMessage(OctoBuffer dst, int count);

    /**
     * Read bytes.
     *
     * @param bytes the bytes
     * @param off the off
     * @param len the len
     * @return the int
     */
    int readBytes(byte[] bytes, int off, int len);
    
    /**
     * Count as an int. The interface states no unit, so check the implementation before comparing
     * it with the read lengths.
     */
    int available();

    /**
     * Adds the session.
     *
     * @param guid the guid
     * @param tag the tag
     * @return the object
     */
    Object getOrPut(int guid, Object tag);

    /**
     * Reset.
     */
    void reset();
    
    /**
     * Skips to the next message on the input stream 
     */
    void skip();

    /**
     * Sets the limit.
     *
     * @param limit the new limit
     */
    void setLimit(int limit);

    /**
     * Sets the time.
     *
     * @param timeStamp the new time
     */
    void setTime(long timeStamp);

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    void setListener(PacketSink listener);

    /**
     * Sets the sink.
     *
     * @param putt the new sink
     */
    void setSink(TrackedPeer putt);

    /**
     * Flush.
     */
    void flush();

    /**
     * Shutdown.
     */
    void shutdown();

    /**
     * Checks if is ready.
     *
     * @return true, if is ready
     */
    boolean isReady();
    
    /**
     * Checks if is closed.
     *
     * @return true, if is closed
     */
    boolean isClosed();

    /**
     * Checks if is empty.
     *
     * @return true, if is empty
     */
    boolean isEmpty();
    
    /**
     * Count as an int. Like available(), its unit is left to the implementation.
     */
    int size();

    /**
     * Clears.
     */
    void clear();
}
