package prirono;

/**
 * The lock a link holds while it is attached to a new owner.
 */
public final class SyncHandle extends MonitorLock {
    final LinkConnection link;

    SyncHandle(LinkConnection link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "sync " + link;
    }
}
