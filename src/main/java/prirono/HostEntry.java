package prirono;

/**
 * An Entry over a counter of a SchedulingHost: set and add reach the counter's send-time and
 * receive-time calls. With a timeout above 0 the counter is shut down once it has gone that long
 * without an update; 0 keeps it for good.
 */
final class HostEntry implements Entry, Runnable {
    private final TimeListener counter;
    private final Connection2 connection;
    private long timeout;
    private long lastUpdate;

    HostEntry(TimeListener counter, Connection2 connection) {
        this.counter = counter;
        this.connection = connection;
        this.lastUpdate = connection.currentTime();
    }

    private void touch() {
        lastUpdate = connection.currentTime();
    }

    @Override
    public void set(long value) {
        counter.onSendTime(value);
        touch();
    }

    @Override
    public void add(long amount) {
        counter.onReceiveTime(amount);
        touch();
    }

    @Override
    public void onSendTime(long now) {
        set(now);
    }

    @Override
    public void onReceiveTime(long result) {
        add(result);
    }

    @Override
    public void record(long value) {
        counter.record(value);
        touch();
    }

    @Override
    public void shutdown() {
        connection.cancel(this);
        counter.shutdown();
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
        if (timeout > 0) {
            connection.postDelayed(timeout, this);
        } else {
            connection.cancel(this);
        }
    }

    /** The timeout check: an idle counter is dropped, a busy one checked again later. */
    @Override
    public void run() {
        long idle = connection.currentTime() - lastUpdate;
        if (idle >= timeout) {
            counter.shutdown();
        } else {
            connection.postDelayed(timeout - idle, this);
        }
    }

    @Override
    public String toString() {
        return counter.toString();
    }
}
