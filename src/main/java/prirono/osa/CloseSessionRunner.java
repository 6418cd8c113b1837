package prirono.osa;

/**
 * Shuts a player session down on the executor.
 */
public class CloseSessionRunner implements Runnable {
    final SessionBase session;

    CloseSessionRunner(SessionBase session) {
        this.session = session;
    }

    @Override
    public void run() {
        this.session.shutdown();
    }
}
