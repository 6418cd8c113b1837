package prirono;

/**
 * Counts a name as waiting and in the pool of its reconnect mode, then lets the manager schedule.
 * ReleaseTask3 undoes it.
 */
public class TransferStartTask implements Runnable {
    final ReconnectManager owner;
    private final String name;
    private final int index;

    @Override
    public void run() {
        ReconnectManager.getWaiting(owner).add(name);
        ReconnectManager.getPools(owner)[index].add(name);
        ReconnectManager.scheduleRetry(owner);
    }

    TransferStartTask(ReconnectManager owner, String name, int index) {
        this.owner = owner;
        this.name = name;
        this.index = index;
    }
}
