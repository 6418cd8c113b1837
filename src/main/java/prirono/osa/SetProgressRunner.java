package prirono.osa;

/**
 * Sets the system's startup listener on the executor.
 */
public class SetProgressRunner implements Runnable {
    final PrironoSystem2 system;
    private final ProgressListener listener;

    SetProgressRunner(PrironoSystem2 system, ProgressListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        PrironoSystem2.setProgressListener(this.system, this.listener);
    }
}
