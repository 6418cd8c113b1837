/*
 * Runs a channel session that is wired at construction to a task queue, a completion latch and a
 * reconnect loop; the loop starts only when tryAdd accepts the session. run walks queue2, giving
 * each entry's connection the entry's size as its status and resetting it, and leaves early once
 * the status is 10007 or the session is finished; afterwards it clears queue2 and signals the
 * latch. onStateChange, under syncLock, records the status, closes the write handler and shuts
 * down every pending write connection. Static helpers give same-package code access to the private
 * handlers, task posting and status changes.
 */
package prirono;

import java.io.IOException;

import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectCollection;
import prirono.collection.util.ObjectSet;
import prirono.util.SignalLatch;

public final class ChannelSession extends PendingListenerBase implements Runnable, Connectable {

    /**
     * Acts only when isClosed() is true. Status 10007 is set first so that run's loop sees it at
     * its next check, then the write handler is woken, and only then is 40004 applied.
     */
    public void shutdown() {
        if (this.isClosed()) {
            this.exchangeState(10_007);
            this.signalWriteHandler();
            super.applyStatus(40_004);
        }
    }

    /**
     * Order matters: the queue is subscribed and the latch added before the reconnect loop starts,
     * so a started loop finds them in place.
     */
    public ChannelSession(final ConnectionFactory7 transport, final Connection2 context) throws IOException {
        this.transport = transport;
        this.streams = transport.host;
        this.context = context;
        this.queue = new TaskQueue(context);
        this.subscribe(this.queue);
        this.addToDone(this.latch);
        this.reconnect = new ReconnectLoop(this);
        if (this.tryAdd(this)) {
            this.reconnect.start();
        }
    }

    public ReadyStream openReader(final HostPort2 address, final boolean overflow) throws IOException {
        return new ReadyStream(this, this.streams.openStream(address,overflow));
    }

    public StreamReader2 openWriter(final boolean isServer, HostPort2 address) throws IOException {
        return new StreamReader2(this, this.streams.openStreamFlagged(isServer, address),false);
    }

    public StreamReader2 openInput() throws IOException {
        return new StreamReader2(this, this.streams.createWriter(),false);
    }

    protected void onStateChange(final int status) {
        final ChannelSession self = this;
        synchronized (self.syncLock) {
            this.status = status;
            final AbstractRelay handler = self.writeHandler;
            if (handler != null) {
                handler.close();
            }
            // The set is copied to an array while syncLock is held; each connection is then shut
            // down, given status -1 and reset, in that order.
            final Object[] pending = self.pendingWrites.toArray();
            for (int i = 0; i < pending.length; ++i) {
                final ManagedConnection2 connection = (ManagedConnection2)pending[i];
                connection.shutdown();
                connection.setStatus(-1);
                connection.reset();
            }
        }
    }

    public Connection2 getConfig() {
        return this.context;
    }

    public String toString() {
        return "{%]H3B" + this.context;
    }

    public void run() {
        // queue2 must be non-null here: the listener is told its size, and the iterator below uses
        // it without a check.
        if (this.listener != null) {
            this.listener.onValue(queue2.size());
        }
        this.running = true;
        final Cursor cursor = this.queue2.iterator();
        while (cursor.hasNext()) {
            if (this.isStopping()) {
                break;
            }
            final ValueEntry entry = (ValueEntry)cursor.next();
            final ManagedConnection2 connection = (ManagedConnection2)entry.getValue();
            connection.setStatus(entry.size());
            connection.reset();
        }
        // running is cleared and queue2 dropped before the latch is signalled, so a new queue2
        // must be set before run walks entries again; the latch is the one the constructor
        // registered through addToDone.
        this.running = false;
        this.queue2 = null;
        this.latch.signal2();
    }

    /** Shutdown sets 10007 (Running:Stopping) before the session finishes. */
    private boolean isStopping() {
        return this.status == 10_007 || this.isFinished();
    }

    private void signalWriteHandler() {
        final ChannelSession self = this;
        final AbstractRelay handler = self.writeHandler;
        if (handler != null) {
            handler.duplicate();
        }
    }

    /**
     * Creates pendingTasks on first use and hands it the task, then calls duplicate on the read
     * handler when one is set, all under syncLock.
     */
    private void postTask(final Runnable task) {
        final ChannelSession self = this;
        synchronized (self.syncLock) {
            if (self.pendingTasks == null) {
                self.pendingTasks = new RunnableQueue2();
            }
            self.pendingTasks.execute(task);
            if (this.readHandler != null) {
                this.readHandler.duplicate();
            }
        }
    }

    /**
     * Static accessors let same-package code reach the private read and write handlers and the
     * private operations below.
     */
    static AbstractRelay getReadHandler(final ChannelSession session) {
        return session.readHandler;
    }

    static void setReadHandler(final ChannelSession session, final AbstractRelay handler) {
        session.readHandler = handler;
    }

    static void signalWriteHandler(final ChannelSession session) {
        session.signalWriteHandler();
    }

    static void postTask(final ChannelSession session, final Runnable task) {
        session.postTask(task);
    }

    static boolean applyStatus(final ChannelSession session, final int status) {
        return session.applyStatus(status);
    }

    static void setWriteHandler(final ChannelSession session, final AbstractRelay handler) {
        session.writeHandler = handler;
    }

    static void release(final ChannelSession session, final Object o) {
        session.release(o);
    }

    final ConnectionFactory7 transport;
    final StreamFactory streams;
    final Connection2 context;
    final TaskQueue queue;
    boolean closing = false;
    IntCallback listener;
    /**
     * Holds ValueEntry items whose values are ManagedConnection2; run consumes it and sets it to
     * null.
     */
    ObjectCollection queue2;
    ReconnectLoop reconnect;
    private AbstractRelay readHandler;
    private AbstractRelay writeHandler;
    RunnableQueue2 pendingTasks;
    final SignalLatch latch = new SignalLatch();
    final MonitorLock syncLock = MonitorLock.create ( this + "{%]w0k" );
    /**
     * Holds ManagedConnection2 items; onStateChange reads it under syncLock.
     */
    final ObjectSet pendingWrites = new ObjectSet();
    boolean running = false;
}
