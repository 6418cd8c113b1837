/*
 * Link that forwards enqueue, cancel, shutdown and start to one wrapped duplex stream, and gives
 * that same stream to its status base as the report to delegate to.
 */
package prirono;

public final class DelegatingRunner extends WrappedStatus implements DuplexLink {

    private final DuplexStream delegate;

    public DelegatingRunner(DuplexStream delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean enqueue(Runnable task) {
        return delegate.enqueue(task);
    }

    @Override
    public boolean cancel(Runnable task) {
        return delegate.cancel(task);
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    @Override
    public void start() {
        delegate.start();
    }

    /**
     * The wrapped stream doubles as the status report, so status queries follow that stream.
     */
    @Override
    protected final StatusReport delegate() {
        return delegate;
    }
}
