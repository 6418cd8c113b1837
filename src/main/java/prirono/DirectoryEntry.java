/*
 * Per-name entry of a DirectoryClient holding the current TimedNode (node, minTime, maxTime) and a
 * set of waiting MultiPartLoaders. closeSession registers a waiter, and attachHandler installs a
 * new node and hands it to every waiter. run ticks the client once a waiter exists and minTime has
 * passed. All times are compared against the client scheduler's current time.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.util.DurationFormatter;
import prirono.util.StringCodec;
import prirono.util.TextBuilder;
import prirono.util.xml.XmlNode;

public final class DirectoryEntry extends PipelineStage implements Runnable {
    private final CircularBuffer waiters = new CircularBuffer();
    private final DirectoryClient client;
    private final String key;
    private TimedNode entry;

    @Override
    public void run() {
        long now = this.client.scheduler.currentTime();
        if (this.isDue(now)) {
            this.client.tick();
        } else {
            if (this.waiters.isEmpty() && now >= this.entry.maxTime) {
                // With no waiters and an expired node, asserts that the client cache still maps
                // this name to this entry.
                Assert.checkQuiet(this.client.cache.lookup(this.name) == this);
            }

        }
    }

    void notifyWaiters(int code) {
        if (!this.waiters.isEmpty()) {
            // Waiters get the node only while it is unexpired; otherwise they get null with the
            // given code.
            TimedNode current = this.entry.maxTime > this.client.scheduler.currentTime() ? this.entry : null;
            Object[] loaders = this.waiters.toArray();

            for(int i = 0; i < loaders.length; ++i) {
                Object loader = loaders[i];
                ((MultiPartLoader)loader).enqueueEntry(this.name, current, code);
            }

        }
    }

    @Override
    public String toString() {
        TextBuilder builder = new TextBuilder();
        builder.appendText("dirclient element '").appendText(this.name).appendText("{%]ZTh");
        if (this.entry.node != null) {
            builder.appendText("{%]pKd");
        }

        if (this.client.scheduler.currentTime() > this.entry.maxTime) {
            DurationFormatter.formatRelativeTime(builder.appendText("expired "), this.client.scheduler, this.entry.maxTime);
        } else {
            DurationFormatter.formatRelativeTime(builder.appendText("refresh "), this.client.scheduler, this.entry.minTime);
        }

        return builder.toString();
    }

    @Override
    void closeSession(MultiPartLoader loader) {
        // Only the first waiter adds the entry to the client's pending set and schedules run
        // against maxTime. Duplicate loaders are not added twice.
        boolean wasEmpty = this.waiters.isEmpty();
        this.waiters.addIfAbsent(loader);
        if (wasEmpty) {
            this.client.pending.add(this);
            this.client.scheduler.postDelayedBy(this.entry.maxTime, 10000, this);
        }

    }

    @Override
    void attachHandler(TimedNode node) {
        this.entry = node;
        if (!this.waiters.isEmpty()) {
            Object[] loaders = this.waiters.toArray();

            for(int i = 0; i < loaders.length; ++i) {
                Object loader = loaders[i];
                ((MultiPartLoader)loader).enqueueEntry(this.name, node, 0);
            }

            // After the new node is handed out, run is scheduled against its minTime.
            this.client.scheduler.postDelayedBy(node.minTime, 0, this);
        }
    }

    void cancelWait() {
        this.waiters.reset();
        this.client.scheduler.cancel(this);
    }

    @Override
    TimedNode createHandler(MultiPartLoader loader) {
        // Returns null when minTime has already passed; otherwise it returns the current node, and
        // if exactly one waiter remains, run is rescheduled against minTime.
        this.waiters.remove(loader);
        this.client.pending.remove(this);
        if (this.entry.minTime < this.client.scheduler.currentTime()) {
            return null;
        } else {
            if (this.waiters.size() == 1) {
                this.client.scheduler.postDelayedBy(this.entry.minTime, 60000, this);
            }

            return this.entry;
        }
    }

    DirectoryEntry(DirectoryClient client, String name) {
        super(name);
        this.client = client;
        this.key = StringCodec.normalize(name);
        // The initial times of -1 make the entry due as soon as a waiter exists, for any
        // non-negative time.
        this.entry = new TimedNode(null, -1L, -1L);
    }

    boolean isDue(long now) {
        return !this.waiters.isEmpty() && this.entry.minTime <= now;
    }

    String getKey() {
        return this.key;
    }

    XmlNode getNode() {
        return this.entry.node;
    }
}
