package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * A byte stream session that runs on a Connection2. It keeps one read callback, told when data can
 * be read, and one write listener, stopped when data can be written; enqueue adds tasks that run
 * once the session is finished.
 */
public interface Session3 extends Channel, ByteChannel {
    public boolean isSecure();

    /**
     * Sets the write listener.
     */
    public void addListener(Stoppable listener);

    /**
     * Clears the write listener if it is the given one (or null).
     */
    public void removeListener(Stoppable listener);

    public int write(ByteSource data);

    public int write(ByteSource data, int maxBytes);

    public int write(byte[] bytes, int offset, int length);

    @Override
    public default int writeAtMost(ByteSource data, int maxBytes) {
        return write(data, maxBytes);
    }

    @Override
    public default int writeBytes(byte[] bytes, int offset, int length) {
        return write(bytes, offset, length);
    }

    /**
     * The size of the write buffer a session is given by default.
     */
    public default int getBufferSize() {
        return 8192;
    }

    public void flush();

    public ResolvableNode responseRoute();

    public ResolvableNode requestRoute();

    @Override
    public Connection2 getConfig();

    /**
     * Sets an option of the underlying connection and returns its answer.
     */
    public Object get(int key, Object value);

    public boolean isReading();

    public int read(OctoBuffer buffer);

    public int read(OctoBuffer buffer, int maxBytes);

    /**
     * Hands the session with its pending data to listener on target.
     */
    public boolean handle(Connection2 target, OctoBuffer data, DataListener listener);

    public int available();

    /**
     * Gives the session the session it writes into; sessions that write nowhere else ignore it.
     */
    public default void setUpstream(Session3 downstream) {
    }

    /**
     * Clears the read callback if it is the given one (or null).
     */
    public void setWriteHandler(Callback2 handler);

    /**
     * Sets the read callback.
     */
    public void setReadyHandler(Callback2 handler);

    public default void addReadListener(Callback2 handler) {
        setReadyHandler(handler);
    }

    public default void removeReadListener(Callback2 handler) {
        setWriteHandler(handler);
    }

    public default void addWriteListener(Stoppable listener) {
        addListener(listener);
    }

    public default void removeWriteListener(Stoppable listener) {
        removeListener(listener);
    }

    public default boolean attach(Runnable onDone) {
        return enqueue(onDone);
    }

    public default boolean addCloseListener(Runnable onDone) {
        return enqueue(onDone);
    }

    public default boolean onClose(Runnable onDone) {
        return enqueue(onDone);
    }

    public default boolean removeCloseListener(Runnable onDone) {
        return cancel(onDone);
    }

    public default boolean removeCallback(Runnable onDone) {
        return cancel(onDone);
    }

    public default int send(OctoBuffer data) {
        return write(data);
    }

    public default Object setOption(int key, Object value) {
        return get(key, value);
    }

    public default Object control(int key, Object value) {
        return get(key, value);
    }

    public default void close() {
        shutdown();
    }

    public default void discard() {
        shutdown();
    }

    public default int getStatus() {
        return getCode();
    }

    public default int getCloseCode() {
        return getCode();
    }

    public default boolean isRunning() {
        return StatusCodes.isRunningCode(getCode());
    }

    public default boolean isOpen() {
        return isRunning();
    }

    public default boolean isFinished() {
        return !isRunning();
    }

    public default boolean isSuccess() {
        return StatusCodes.isOkCode(getCode());
    }

    public default boolean isError() {
        return StatusCodes.isFailureCode(getCode()) && !isSuccess();
    }

    public default boolean isAborted() {
        return isError();
    }

    /** The channel's name for logs and for a NullChannel that stands in for it: its remote node. */
    public default String getChannelName() {
        return String.valueOf(getRemoteNode());
    }

    /** The channel's number, 0 for a channel that is not numbered. */
    public default int getChannelIndex() {
        return 0;
    }

    public default ResolvableNode getLocalNode() {
        return responseRoute();
    }

    public default ResolvableNode getRemoteNode() {
        return requestRoute();
    }
}
