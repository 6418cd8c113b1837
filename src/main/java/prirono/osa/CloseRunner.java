package prirono.osa;

/**
 * Closes the system with its players and connection; the runnable runs once all have ended.
 */
public class CloseRunner implements Runnable {
    final PrironoSystem2 system;
    private final Runnable onClosed;

    CloseRunner(PrironoSystem2 system, Runnable onClosed) {
        this.system = system;
        this.onClosed = onClosed;
    }

    @Override
    public void run() {
        this.system.log("Closing prirono system.");
        PrironoSystem2.setState(this.system, 2);
        if (this.onClosed != null) {
            this.system.enqueue(this.onClosed);
        }
        this.system.shutdown();
    }
}
