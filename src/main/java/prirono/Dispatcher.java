/*
 * Tracks started channel sets and waiting session options, and keeps one ChannelSession2 per
 * (channels, options) pair in tasks. startAll marks a channel set started and starts a session for
 * each waiting option; stopAll unmarks it and shuts down each pair's session. The lock guards the
 * three collections, but sessions are started and shut down outside it, after the owner's thread
 * check.
 */
package prirono;

import static prirono.Checks.check;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.ObjectSet;
import prirono.util.Pair;

public final class Dispatcher {

    public Dispatcher() {
        super();
        this.lock = MonitorLock.create(this);
        this.started = new ObjectSet();
        this.waiting = new ObjectSet();
        this.tasks = new HashArrayMap();
    }


    void stopAll(final ChannelSet channels) {
        final Object[] interests;
        synchronized (this.lock) {
            // check fails when channels was not marked started. The waiting options are copied
            // under the lock, and the per-option work runs after it is released.
            check(this.started.remove(channels));
            interests = this.waiting.toArray();
        }
        channels.owner.checkThread();
        for (int i = 0; i < interests.length; ++i) {
            this.stopOne(channels, (SessionOptions)interests[i]);
        }
    }

    private void startOne(final ChannelSet channels, final SessionOptions options) {
        boolean ok = false;
        final Connection2 transport = channels.owner;
        final ConnectionListener handler = options.config;
        // The session is built before the lock is taken. It is recorded only if channels is still
        // started and options is still waiting; otherwise the case is logged and the new session
        // is shut down instead of started.
        final ChannelSession2 session = new ChannelSession2(transport, false, channels, handler);
        synchronized (this.lock) {
            if (this.started.contains(channels) && this.waiting.contains(options)) {
                this.tasks.put(new Pair(channels, options), session);
                ok = true;
            } else
                Log2.logCoded("{%]NIO" + channels + "{%]SFx" + options, 138, "{%]Z4z");
        }
        if (ok)
            session.start();
        else
            session.shutdown();
    }

    void startAll(final ChannelSet channels) {
        final Object[] interests;
        synchronized (this.lock) {
            // check fails on a duplicate start, because add returns false for a channel set that
            // is already present.
            check(this.started.add(channels));
            interests = this.waiting.toArray();
        }
        channels.owner.checkThread();
        for (int i = 0; i < interests.length; ++i) {
            this.startOne(channels, (SessionOptions)interests[i]);
        }
    }

    private void stopOne(final ChannelSet channels, final SessionOptions options) {
        final ChannelSession2 session;

        session = takeTask ( channels, options );

        if (session != null)
            session.shutdown();
        else
            Log2.logCoded("{%]5QO" + channels + "{%]e2s" + options, 138, "{%]Z4z");
    }

    /**
     * Removes the pair's session and returns it, or returns null when none was recorded; stopOne
     * logs the null case.
     */
    private ChannelSession2 takeTask(final ChannelSet channels, final SessionOptions options) {
        synchronized (this.lock) {
            return (ChannelSession2)this.tasks.remove (new Pair(channels, options));
        }
    }

    private final MonitorLock lock;
    private final ObjectSet started;
    private final ObjectSet waiting;
    private final HashArrayMap tasks;
}
