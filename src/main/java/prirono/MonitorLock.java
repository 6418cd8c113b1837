package prirono;

/**
 * An object to synchronize and wait on. The wait and signal calls must be made while holding its
 * monitor; an interrupted wait just returns. Its string form names its owner.
 */
public class MonitorLock {
    private static final java.util.HashMap<String, MonitorLock> SHARED = new java.util.HashMap<String, MonitorLock>();

    private final Object owner;
    private final String label;

    protected MonitorLock() {
        this(null, null);
    }

    private MonitorLock(Object owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    public static MonitorLock create(Object owner) {
        return new MonitorLock(owner, "lock");
    }

    public static MonitorLock create(Object owner, String label) {
        return new MonitorLock(owner, label);
    }

    /**
     * Every call with the same name gives the same lock.
     */
    public static MonitorLock createShared(String name) {
        synchronized (SHARED) {
            MonitorLock lock = SHARED.get(name);
            if (lock == null) {
                lock = new MonitorLock(name, "shared");
                SHARED.put(name, lock);
            }
            return lock;
        }
    }

    public final void signal() {
        notify();
    }

    public final void signalAll() {
        notifyAll();
    }

    /**
     * Wakes a thread waiting in block.
     */
    public final void wake() {
        notify();
    }

    public final void block() {
        waitForever();
    }

    public final void waitForever() {
        try {
            wait();
        } catch (InterruptedException e) {
            // Returns like any other wakeup.
        }
    }

    public final void waitFor(long millis) {
        if (millis <= 0) {
            return;
        }
        try {
            wait(millis);
        } catch (InterruptedException e) {
            // Returns like any other wakeup.
        }
    }

    /**
     * The owner's string followed by the label; subclasses without an owner keep Object's form.
     */
    @Override
    public String toString() {
        return owner == null ? super.toString() : owner + " " + label;
    }
}
