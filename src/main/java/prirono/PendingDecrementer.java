package prirono;

public class PendingDecrementer
        implements Runnable {
    final PeerSet owner;

    PendingDecrementer(PeerSet b) {
        this.owner = b;
    }

    @Override
    public void run() {
        int x = PeerSet.activeCountOf(this.owner) - 1;
        PeerSet.setActiveCount(this.owner, x);

        if (x == 0) {
            PeerSet.completeWith(this.owner, 40001);
        }
    }
}
