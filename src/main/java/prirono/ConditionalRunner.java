/*
 * Picks one of three actions on each run. When the session is done, the stream is refreshed if it
 * reports OK and is Refreshable. Otherwise onReady runs when the stream is OK, and onIdle runs
 * when it is not.
 */
package prirono;

public class ConditionalRunner implements Runnable {

    ConditionalRunner(final AbstractTimedTask session, final DuplexLink stream, final Runnable onReady, final Runnable onIdle) {
        this.session = session;
        this.stream = stream;
        this.onReady = onReady;
        this.onIdle = onIdle;
    }

    public void run() {
        if (this.session.isDone()) {
            if (StatusCodes.isOk(this.stream) && this.stream instanceof Refreshable) {
                final Refreshable refreshable = (Refreshable)this.stream;
                refreshable.refresh();
            }
        } else if (StatusCodes.isOk(this.stream)) {
            this.onReady.run();
        } else {
            this.onIdle.run();
        }
    }


    final AbstractTimedTask session;
    private final DuplexLink stream;
    private final Runnable onReady;
    private final Runnable onIdle;

}
