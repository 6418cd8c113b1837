/*
 * Pending result holding a LongPair request. Setting the request applies 40001 and closing applies
 * 40029, each returning the setup for chaining. chain queues a ResultDispatchTask that refers to
 * both setups on the next setup. Static helpers expose these private steps to the package.
 */
package prirono;

public final class TunnelSetup extends PendingListenerBase {
    private LongPair request;
    final StreamSession3 owner;    

    static TunnelSetup applyRequest(TunnelSetup t, LongPair request) {
        return t.setRequest(request);
    }
    
    private TunnelSetup setRequest(LongPair request) {
        this.request = request;
        applyStatus(40001);
        return this;
    }
    
    private TunnelSetup markClosed() {
        applyStatus(40029);
        return this;
    } 
    
    public TunnelSetup(StreamSession3 owner) {
        this.owner = owner;
    }
    
    private void forward(TunnelSetup next) {
        next.enqueue(new ResultDispatchTask(this, next));
    }
    
    @Override
    protected boolean dispatch(TaskQueue2 queue) {
        return super.dispatch(queue);
    }

    static LongPair getRequest(TunnelSetup setup) {
        return setup.request;
    }

    static void chain(TunnelSetup setup, TunnelSetup next) {
        setup.forward(next);
    }

    static TunnelSetup closeWith(TunnelSetup setup) {
        return setup.markClosed();
    }
}
