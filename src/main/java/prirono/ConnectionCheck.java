package prirono;

public final class ConnectionCheck implements Runnable {
    public void run() {
        if ( this.owner.isRunning()) {
            // Only a group still running is checked; a null from detachAll skips the isBlocked call.
            if (StreamGroup.detachAll(this.owner,true) == null) return;
            StreamGroup.isBlocked(this.owner,40_120);
        }
    }
    ConnectionCheck ( final StreamGroup group ) {
        this.owner = group;
    }

    final StreamGroup owner;
}
