package prirono;

/**
 * Runs when a poll has ended: a failed poll fails the connection; otherwise the next poll goes out
 * at once when this one brought data, and after the poll interval when it did not.
 */
public class ReadyNotifier implements Runnable {
    final ConnectTask task;
    private final InfoRequest request;

    ReadyNotifier(ConnectTask task, InfoRequest request) {
        this.task = task;
        this.request = request;
    }

    @Override
    public void run() {
        HttpPollConnection owner = ConnectTask.getConnection(task);
        if (owner.isFinished()) {
            return;
        }
        if (!request.isConnected()) {
            Log2.log((Object) ("{%]THg" + owner + "{%]KIN" + request + "{%]35G" + StatusCodes.describeStatus(request)), 10, "{%]Rt/");
            HttpPollConnection.fail(owner, request.getStatus());
        } else if (request.pending != null && request.pending.getBuffer() != null
                && request.pending.getBuffer().hasBody()) {
            owner.getConfig().runLater(owner.pollTask());
        } else {
            owner.getConfig().postDelayed(HttpPollConnection.POLL_INTERVAL, owner.pollTask());
        }
    }

    @Override
    public String toString() {
        return "poll done " + ConnectTask.getConnection(task);
    }
}
