package prirono;

/**
 * The Class ReleaseTask3 releases a name from the waiting set of a transfer.
 */
public class ReleaseTask3 implements Runnable {
    final Transfer owner;
    private final String name;
    private final int index;
    @Override
	public void run() {
        // After the release, the name must still be counted in the pool at index. Then the owner
        // is ticked at once.
        Transfer.getWaiting(owner).release(name);
        Assert.checkQuiet(Transfer.getPools(owner)[index].countOf(name) > 0);
        Transfer.tickNow(owner);
    }

    /**
     * Instantiates a new release task3.
     *
     * @param n the transfer
     * @param msParams the name
     * @param i the pool index
     */
    ReleaseTask3(Transfer n, String msParams, int i) {
        owner = n;
        name = msParams;
        index = i;
    }
}
