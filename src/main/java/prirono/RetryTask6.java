package prirono;

public final class RetryTask6 extends BaseTunnel {
    @Override
    protected void onFailure() {
        stop();
        applyStatus(40001);
    }

    public RetryTask6(Connection2 scheduler, String hostname, Runnable owner) {
        super(scheduler, hostname, owner);
    }
}
