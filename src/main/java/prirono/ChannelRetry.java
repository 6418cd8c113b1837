package prirono;

/**
 * A RequestTask's handle on its stream session: it takes a lease (request) and watches the session
 * through a subscription that fires once the session's lowest id moves past the lease. The task
 * then starts a new attempt (ConnectAttempt2), which reuses the lease and cancels this handle.
 */
public class ChannelRetry implements Runnable {
    final RequestTask owner;
    final LongPair request;
    private final SslChannel subscription;

    ChannelRetry(RequestTask owner) {
        this.owner = owner;
        StreamSession3 session = RequestTask.getClock(owner);
        this.request = session.newLease();
        this.subscription = session.subscribe(RequestTask.getContext(owner), this.request.second);
        RequestTask.acceptSource(owner, this.subscription);
        this.subscription.enqueue(this);
    }

    @Override
    public void run() {
        this.owner.startJob();
    }

    /**
     * Stops watching: the subscription ends without starting a new attempt.
     */
    void cancel() {
        this.subscription.cancel(this);
        this.subscription.shutdown();
    }
}
