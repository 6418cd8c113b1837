package prirono;

public class SessionUpdater implements Runnable
    {
    final StreamSession3 factory;
    private final TunnelSetup state;
    private final LongPair position;
    private final Connection2 scope;
    private final LongPair limit;
    
    @Override
    public void run()
        {
        if (!state.isFinished())
            {
            RangeInfo range=factory.getState();
            // Without a ready range, the request is reapplied to this tunnel from 0 up to the
            // range position.
            if (!range.ready) TunnelSetup.applyRequest(state,new LongPair(0,range.lowest));
            else
                {
                // A ready range must lie past the current position's second value; otherwise the
                // assertion reports both.
                if (range.lowest<=position.second) Assert.checkWithMessage(false,"{%]CKv"+range+"\n{%]ClG"+position);
                TunnelSetup next=factory.open(scope,limit,new LongPair(0,range.lowest));
                // The new tunnel is dispatched before being chained after this one.
                state.dispatch(next);
                TunnelSetup.chain(state,next);
                }
            }
        }
    SessionUpdater(StreamSession3 factory, TunnelSetup state,LongPair position,Connection2 scope,LongPair limit) {this.factory=factory; this.state=state; this.position=position; this.scope=scope; this.limit=limit;}
    }
