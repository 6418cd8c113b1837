package prirono;

/**
 * Runs when one attempt of a DelayedRetryTask is done. The first connected attempt gives the
 * result; a failed one stores its code and lets the next value be tried.
 */
class ResultDispatchTask2 implements Runnable {

    final DelayedRetryTask owner;
    private final SslChannel connection;
    private final Object value;

    ResultDispatchTask2(DelayedRetryTask owner, SslChannel connection, Object value) {
        this.owner = owner;
        this.connection = connection;
        this.value = value;
    }

    @Override
    public void run() {
        owner.pending.remove(connection);
        if (owner.isFinished()) {
            // Another attempt already won, or the task was stopped.
            if (owner.channel != connection) {
                connection.shutdown();
            }
        } else if (StatusCodes.isOk(connection)) {
            owner.channel = connection;
            owner.result = value;
            owner.applyStatus(40001);
        } else {
            owner.resultCode = connection.getCode();
            owner.pollSource();
        }
    }
}
