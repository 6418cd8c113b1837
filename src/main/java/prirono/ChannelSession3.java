/*
 * Runs one channel session. It creates a channel task from the factory, queues SessionRetry on it
 * when ready, and once the stream starts it listens for reply packets. Each reply must begin with
 * a fixed magic int. The second int is XORed with a constant and reduced by sessionId to give an
 * index into pendingRequests, and that entry, two longs from the packet and the message sequence
 * go to recordTimes. The static accessors let helper tasks reach the fields.
 */
package prirono;

import prirono.util.BufferException2;
import prirono.util.ByteUtils;
import prirono.util.LongList;
import prirono.util.OctoBuffer;

public final class ChannelSession3 extends CacheableRequest implements PacketListener {
    AbstractFrame stream;
    final int sessionId;
    final LongList pendingRequests;
    private final Runnable pumpTask;
    final ResponseHandler channel;
    final ProtocolFactory factory;

    @Override
    public void onPacket(PooledMessage message) {
        long sequence = message.getSequence();
        OctoBuffer view = message.getView();

        try {
            // Any packet that is too short raises BufferException2, which is logged, and the
            // packet is dropped.
            int value = view.readInt2();
            if (value != -1056149483) {
                Log2.log((Object)"{%]LeD", 15, "{%]GZg");
                return;
            }

            // Example: with sessionId 100, a decoded value of 102 selects index 2; negative or too
            // large indices are only logged.
            value = (view.readInt2() ^ 0xc70c10c) - this.sessionId;
            if (value >= 0 && value < this.pendingRequests.size()) {
                this.recordTimes(this.pendingRequests.get(value), view.readLong2(), view.readLong2(), sequence);
            } else {
                Log2.log((Object)"{%]CXF", 15, "{%]GZg");
            }
        } catch (BufferException2 e) {
            Log2.log((Object)"{%]ZmN", 15, "{%]GZg");
        }

    }

    @Override
    protected void onStart() {
        // Stops the keep-alive pump before the base class starts.
        this.scheduler.cancel(this.pumpTask);
        super.onStart();
    }

    ChannelSession3(ReconnectTask task, ProtocolFactory factory, ConnectOptions options) {
        super(task, factory, options);
        // A random per-session value mixed into every request index.
        this.sessionId = ByteUtils.random.nextInt();
        this.pendingRequests = new LongList(5);
        this.pumpTask = new KeepAliveTask(this);
        this.channel = factory.createTask(this.getTransport2(), options);
        this.addChild(this.channel);
        this.factory = factory;
    }

    void startStream() {
        this.stream = this.channel.getResponse();
        this.addChild(this.stream);
        this.stream.setListener((PacketListener)this);
        // Starts the pump at once instead of waiting for its first scheduled run.
        this.pumpTask.run();
    }

    long currentTime() {
        return this.scheduler.currentTime();
    }

    static ProtocolFactory getFactory(ChannelSession3 session) {
        return session.factory;
    }

    static AbstractFrame getStream(ChannelSession3 session) {
        return session.stream;
    }

    static int getSessionId(ChannelSession3 session) {
        return session.sessionId;
    }

    static LongList getPending(ChannelSession3 session) {
        return session.pendingRequests;
    }

    static void schedule(ChannelSession3 session, int delay, Runnable task) {
        session.scheduleTask(delay, task);
    }

    @Override
    protected final void onReady() {
        this.channel.enqueue(new SessionRetry(this));
    }
}
