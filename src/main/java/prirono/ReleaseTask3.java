package prirono;

/**
 * The Class ReleaseTask3 releases a name from the waiting set and the pool of a reconnect manager.
 */
public class ReleaseTask3 implements Runnable {
    final ReconnectManager owner;
    private final String name;
    private final int index;
    @Override
	public void run() {
        // The name must still be counted in the pool at index, which loses one count of it. Then
        // the owner schedules at once.
        ReconnectManager.getWaiting(owner).remove(name);
        Assert.checkQuiet(ReconnectManager.getPools(owner)[index].remove(name) > 0);
        ReconnectManager.scheduleRetry(owner);
    }

    /**
     * Instantiates a new release task3.
     *
     * @param n the reconnect manager
     * @param msParams the name
     * @param i the pool index
     */
    ReleaseTask3(ReconnectManager n, String msParams, int i) {
        owner = n;
        name = msParams;
        index = i;
    }
}
