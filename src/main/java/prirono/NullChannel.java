package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * A session that has already ended with a code: it reads end of stream, takes no data, and runs
 * callbacks enqueued on it at once.
 */
public final class NullChannel implements Session3 {
    private final Connection2 config;
    private final int code;
    private final String name;
    private final int index;

    public NullChannel(Connection2 config, int code) {
        this(config, code, null, 0);
    }

    public NullChannel(Connection2 config, int code, String name, int index) {
        this.config = config;
        this.code = code;
        this.name = name;
        this.index = index;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return StatusCodes.describeCode(code);
    }

    @Override
    public boolean isReady() {
        return StatusCodes.isFailureCode(code);
    }

    @Override
    public boolean isClosed() {
        return StatusCodes.isRunningCode(code);
    }

    @Override
    public boolean enqueue(Runnable task) {
        task.run();
        return false;
    }

    @Override
    public boolean cancel(Runnable task) {
        return false;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public void addListener(Stoppable listener) {
    }

    @Override
    public void removeListener(Stoppable listener) {
    }

    @Override
    public int write(ByteSource data) {
        return 0;
    }

    @Override
    public int write(ByteSource data, int maxBytes) {
        return 0;
    }

    @Override
    public int write(byte[] bytes, int offset, int length) {
        return 0;
    }

    @Override
    public void flush() {
    }

    @Override
    public ResolvableNode responseRoute() {
        return null;
    }

    @Override
    public ResolvableNode requestRoute() {
        return null;
    }

    @Override
    public String getChannelName() {
        return name;
    }

    @Override
    public int getChannelIndex() {
        return index;
    }

    @Override
    public Connection2 getConfig() {
        return config;
    }

    @Override
    public Object get(int key, Object value) {
        return null;
    }

    @Override
    public boolean isReading() {
        return false;
    }

    @Override
    public int read(OctoBuffer buffer) {
        return -1;
    }

    @Override
    public int read(OctoBuffer buffer, int maxBytes) {
        return -1;
    }

    @Override
    public boolean handle(Connection2 target, OctoBuffer data, DataListener listener) {
        return false;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public void setWriteHandler(Callback2 handler) {
    }

    @Override
    public void setReadyHandler(Callback2 handler) {
    }

    @Override
    public String toString() {
        return "closed " + (name == null ? "" : name + "#" + index) + " " + getMessage();
    }
}
