package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.BufferException2;

/**
 * Multiplexes the PacketSenders of one inner protocol over a single channel, one sender per
 * sequence number. Outgoing frames carry their sequence in front; incoming frames are handed to
 * the sender registered under theirs. With no sender left, the tracker is released after a
 * check on its connection (TimeoutTask4) and finishes with 40120.
 */
public final class RequestTracker extends StateMachine implements PacketListener, Runnable {

    /** The channel of the inner protocol that every sender writes through. */
    final AbstractFrame parent;
    private final ProtocolFactory key;
    private final Connection2 connection;
    private final SocketSystem system;
    /** Senders by sequence; guarded by lock. */
    private final HashArrayMap senders = new HashArrayMap();
    private final MonitorLock lock = MonitorLock.create(this);
    private final Runnable idleTask = new TimeoutTask4(this);

    RequestTracker(Connection2 connection, ProtocolFactory key) {
        this.connection = connection;
        this.key = key;
        ConnectionContext context = connection.getTransport();
        this.system = context.system;
        this.parent = key.createChannel(context, this);
        addChild(parent);
        parent.setReadyHandler(this);
        parent.setWriteHandler(this);
    }

    /**
     * Draws a sequence that no sender holds. With reuse, a tracker that is no longer active gives
     * none, and 0 is returned.
     */
    int nextId(boolean reuse, ShortIdGenerator ids) {
        if (reuse && !isActive()) {
            return 0;
        }
        synchronized (lock) {
            for (int i = 0; i < 65536; i++) {
                int id = ids.next();
                if (id != 0 && senders.lookup(Integer.valueOf(id)) == null) {
                    return id;
                }
            }
        }
        return 0;
    }

    /**
     * Registers the sender under its sequence. A sender that expects a response may take over the
     * sequence from an earlier one; any other needs a free sequence. False when refused.
     */
    boolean register(int sequence, PacketSender sender, boolean expectResponse) {
        if (!isActive()) {
            return false;
        }
        synchronized (lock) {
            Integer seq = Integer.valueOf(sequence);
            if (senders.lookup(seq) != null && !expectResponse) {
                return false;
            }
            senders.put(seq, sender);
        }
        connection.cancel(idleTask);
        // The new sender learns the current state straight away.
        sender.notifyState(status);
        return true;
    }

    /**
     * Removes the sender if it still holds the sequence. When none is left, the idle check is
     * posted.
     */
    void unregister(int sequence, PacketSender sender) {
        synchronized (lock) {
            Integer seq = Integer.valueOf(sequence);
            if (senders.lookup(seq) != sender) {
                return;
            }
            senders.remove(seq);
            if (!senders.isEmpty()) {
                return;
            }
        }
        connection.post(idleTask);
    }

    @Override
    public void onPacket(PooledMessage message) {
        PacketSender sender;
        try {
            Integer seq = Integer.valueOf(message.getView().readShort2());
            synchronized (lock) {
                sender = (PacketSender) senders.lookup(seq);
            }
        } catch (BufferException2 e) {
            sender = null;
        }
        if (sender == null) {
            if (system.socketSettings.logEnabled) {
                Log2.log("tracker " + key + ": no sender for " + message, 15, "{%]ZSx");
            }
            message.recycle();
        } else {
            message.attach(sender);
        }
    }

    /**
     * Runs on changes of the channel: a failure ends the tracker, any other state reaches every
     * sender.
     */
    @Override
    public void run() {
        if (!isActive()) {
            return;
        }
        int code = parent.getStatus();
        if (StatusCodes.isFailureCode(code)) {
            applyStatus(code);
        } else {
            for (PacketSender sender : snapshot()) {
                sender.notifyState(code);
            }
        }
    }

    private PacketSender[] snapshot() {
        synchronized (lock) {
            PacketSender[] all = new PacketSender[senders.size()];
            senders.copyValuesTo(all);
            return all;
        }
    }

    @Override
    protected void onStateChange(int newState) {
        connection.cancel(idleTask);
        release();
        status = newState;
        for (PacketSender sender : snapshot()) {
            sender.notifyFailure(newState);
        }
    }

    /**
     * Leaves the socket system's table, if still there, and shuts the channel down.
     */
    private void release() {
        synchronized (system.receiveBytesTimer) {
            if (system.trackers.lookup(key) == this) {
                system.trackers.remove(key);
            }
        }
        parent.shutdown();
    }

    /**
     * Releases the tracker when no sender is registered; with waiting, a tracker that has senders
     * is kept. Returns the tracker when released, else null.
     */
    static RequestTracker takeAllFrom(RequestTracker tracker, boolean waiting) {
        synchronized (tracker.lock) {
            if (waiting && !tracker.senders.isEmpty()) {
                return null;
            }
        }
        tracker.release();
        return tracker;
    }

    static boolean isAlive(RequestTracker tracker, int code) {
        return tracker.applyStatus(code);
    }

    @Override
    public String toString() {
        return "RequestTracker(" + key + ")";
    }
}
