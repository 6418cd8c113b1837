package prirono.osa;

/**
 * Sets whether the next open relaunches the plugin even while a launch is under way.
 */
public class RestartFlagRunner implements Runnable {
    final PrironoSystem2 system;
    private final boolean forced;

    RestartFlagRunner(PrironoSystem2 system, boolean forced) {
        this.system = system;
        this.forced = forced;
    }

    @Override
    public void run() {
        PrironoSystem2.setReady(this.system, !this.forced);
    }
}
