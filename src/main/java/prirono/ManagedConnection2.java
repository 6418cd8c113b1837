package prirono;

import java.io.IOException;

import prirono.util.ByteSource;

/**
 * A socket connection of a ChannelSession. It is registered with the session's selector, which
 * hands it the ready set on the session's executor (setStatus), and it keeps the interest set in
 * step with its callbacks (reset): read while a read callback is set, write while a write
 * listener is set, connect while connecting.
 */
public abstract class ManagedConnection2 extends CallbackState {
    private static int counter;

    final ChannelSession session;
    private final Connector connection;
    private final int index;

    /**
     * The registration with the selector; null until the selector thread has made it.
     */
    ValueEntry current;

    /**
     * Set once the connection is closed or handed over; nothing is read or written after that.
     */
    boolean shutDown;

    /**
     * Operations done since the last selection (bits as in ValueEntry).
     */
    private int flags;

    protected ManagedConnection2(ChannelSession session, Connector connection) {
        this.session = session;
        this.connection = connection;
        synchronized (ManagedConnection2.class) {
            this.index = ++counter;
        }
        synchronized (session.syncLock) {
            session.pendingWrites.add(this);
        }
        ChannelSession.postTask(session, new Runnable() {
            @Override
            public void run() {
                register();
            }

            @Override
            public String toString() {
                return "register " + ManagedConnection2.this;
            }
        });
    }

    /**
     * Runs on the selector thread. A selector takes only channels in non-blocking mode.
     */
    private void register() {
        AbstractRelay relay = ChannelSession.getReadHandler(session);
        if (shutDown || relay == null) {
            return;
        }
        try {
            connection.setBlocking(false);
        } catch (IOException e) {
            Log2.log(e, this + " register", 15, "{%]0hJ");
            shutdown();
            return;
        }
        ValueEntry entry = connection.createSession(relay);
        entry.setValue(this);
        ValueEntry stale = null;
        synchronized (session.syncLock) {
            if (shutDown) {
                stale = entry;
            } else {
                current = entry;
                entry.setLimit(interest());
            }
        }
        if (stale != null) {
            stale.close();
        }
    }

    /**
     * The interest bit that a read callback asks for: read (4), or accept (1) for a listener.
     */
    protected int readInterest() {
        return 4;
    }

    private int interest() {
        int ops = flags & 2;
        if (readCallback != null) {
            ops |= readInterest();
        }
        if (writeCallback != null) {
            ops |= 8;
        }
        return ops;
    }

    /**
     * Notes an operation; a connect (2) keeps the connect interest until the next selection.
     */
    protected final void setFlags(int op) {
        flags |= op;
        reset();
    }

    /**
     * Takes the ready set of a selection, on the executor: -1 closes the connection, any other set
     * fires the callbacks.
     */
    public final void setStatus(int ready) {
        if (ready == -1) {
            close();
            return;
        }
        flags = 0;
        boolean readable = (ready & 5) != 0;
        boolean writable = (ready & 10) != 0;
        fireCallbacks(readable, writable);
    }

    /**
     * Brings the interest set in step with the callbacks.
     */
    public final void reset() {
        ValueEntry entry;
        synchronized (session.syncLock) {
            entry = current;
            if (entry != null) {
                entry.setLimit(shutDown ? 0 : interest());
            }
        }
        if (entry != null) {
            // A selection under way does not see the change; it is woken to start over.
            AbstractRelay relay = ChannelSession.getReadHandler(session);
            if (relay != null) {
                relay.duplicate();
            }
        }
    }

    @Override
    protected void onCallbackChanged() {
        reset();
    }

    protected final void markShutDown() {
        shutDown = true;
        clearCallbacks("shut down");
    }

    /**
     * Ends the registration and closes the socket; the connection finishes with 40004.
     */
    public final void close() {
        shutDown = true;
        ValueEntry entry;
        synchronized (session.syncLock) {
            entry = current;
            current = null;
            session.pendingWrites.remove(this);
        }
        if (entry != null) {
            entry.close();
        }
        connection.close();
        applyStatus(40004);
    }

    @Override
    protected void onStateChange(int code) {
        super.onStateChange(code);
        if (!shutDown) {
            close();
        }
    }

    public final boolean isOpen() {
        return !shutDown && isRunning();
    }

    protected final void trace(String where) {
        Log2.log((Object) (this + " " + where), 138, "{%]8jh");
    }

    public final String getChannelName() {
        // A listening socket has no peer: its local address names it.
        return String.valueOf(connection instanceof Connection ? ((Connection) connection).getEndpoint() : connection.getAddress2());
    }

    public final int getChannelIndex() {
        return index;
    }

    public final Connection2 getConfig() {
        return session.getConfig();
    }

    /**
     * Nothing is known to be readable before the next selection.
     */
    public int available() {
        return 0;
    }

    public final int write(ByteSource data) {
        return read(data);
    }

    public final int write(ByteSource data, int maxBytes) {
        return read(data, maxBytes);
    }

    public final int write(byte[] data, int offset, int length) {
        return read(data, offset, length);
    }

    public final void flush() {
        flushPending();
    }

    /**
     * Sends from data; returns the count sent.
     */
    public abstract int read(ByteSource data);

    public abstract int read(ByteSource data, int maxBytes);

    public abstract int read(byte[] data, int offset, int length);

    /**
     * Sends what is buffered and ends the output.
     */
    public abstract void flushPending();
}
