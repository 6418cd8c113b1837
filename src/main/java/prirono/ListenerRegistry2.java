package prirono;

import prirono.collection.util.ObjectSet;
import prirono.collection.util.SeekableCursor;

/**
 * Thread-safe set of closeables that are all closed when the registry is closed.
 */
public final class ListenerRegistry2 {
    private ObjectSet listeners;
    private boolean closed;
    private final MonitorLock lock;

    /**Constructs an empty registry
     */
    public ListenerRegistry2() {
        listeners = new ObjectSet();
        lock = MonitorLock.create(this);
    }

    /**Adds a new listener to this registry, or closes it if the registry is closed
     *@return false if the registry was already closed */
    public  boolean addListener(final Closeable l) {
        // Only registration is done under the lock. A listener arriving after close is closed at
        // once, outside the lock.
        synchronized (lock) {
            if (!closed) {
                listeners.add(l);
                return true;
            }
        }
        l.close();
        return false;
    }

    /**Closes this registry and all its listeners
     *@return false if previously closed
     */
    public boolean close() {
        final ObjectSet set;
        synchronized (lock) {
            if (closed) {
                return false;
            }
            // The set is taken and closed is set under one lock. Adds and removes are refused
            // afterwards, so the set iterated below gets no new members. Listeners are closed
            // outside the lock.
            set = listeners;
            closed = true;
        }

        final SeekableCursor i = set.iterator6();
        while( i.hasNext()) {
            Closeable l = (Closeable)i.next();
            l.close();

        }
        this.listeners = null;

        return true;
    }

    /**
     *@return false if the registry is closed
     */
    public boolean removeListener(final Closeable l) {
        synchronized (lock) {
            if (closed) {
                return false;
            }
            listeners.remove(l);
            return true;
        }
    }
}
