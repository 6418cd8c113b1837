package prirono.osa;

/**
 * Runs open() on the executor: marks the system open and launches the plugin, relaunching it when
 * a restart was forced.
 */
public class SessionFlagRunner implements Runnable {
    final PrironoSystem2 system;

    SessionFlagRunner(PrironoSystem2 system) {
        this.system = system;
    }

    @Override
    public void run() {
        PrironoSystem2.setState(this.system, 1);
        PrironoSystem2.ensureLaunched(this.system, !PrironoSystem2.isReady(this.system));
    }
}
