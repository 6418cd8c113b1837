/*
 * Turns a ChannelFilter into a TaskQueue2 that runs work through a Connection2. enqueue and cancel
 * each build a SpecialEqualClosure from the runnable and scheduler.wrapTask of it, so remove
 * receives the same kind of pairing that add did. create builds a ShutdownOpenEvent on the sink,
 * submits a DeferredSubmitTask for it to hi, and returns an executor over lo; shutdown, accepts
 * and status reads go to the delegate.
 */
package prirono;

import prirono.util.SpecialEqualClosure;

/**
 * Passes tasks on to a delegate queue, each wrapped by the scheduler.
 */
public final class ShutdownExecutor extends WrappedStatus implements TaskQueue2,Connectable,Marker3,IndexFilter{
    private Connection2 scheduler;
    private ChannelFilter delegate;
    
    @Override
    public String toString(){
        return "EvtShutdownFromMT("+delegate+")";
    }
    
    @Override
    public boolean enqueue(Runnable loc){
        return delegate.add(new SpecialEqualClosure(loc,scheduler.wrapTask(loc)));
    }
    
    @Override
    public void shutdown(){
        delegate.shutdown();
    }
    
    public static TaskQueue2 create(Connection2 lo,Connection2 hi,ObjectSink os){
        ShutdownOpenEvent soe = new ShutdownOpenEvent(os);
        hi.submit(new DeferredSubmitTask(os,hi,soe));
        return new ShutdownExecutor(lo,soe);
    }
    
    @Override
    public boolean accepts(int code){
        // Casts the delegate, so a ChannelFilter that is not also an IndexFilter throws
        // ClassCastException here.
        return ((IndexFilter)delegate).accepts(code);
    }
    
    @Override
    protected final StatusReport delegate(){
        return delegate;
    }
    
    public ShutdownExecutor(Connection2 lo,ChannelFilter noe){
        if(lo==null || noe==null)
            Assert.checkWithMessage(false,"{%]Cjd");
        scheduler = lo;
        this.delegate = noe;
    }
    
    @Override
    public Connection2 getConfig(){
        return scheduler;
    }
    
    @Override
    public boolean cancel(Runnable loc) {
        return delegate.remove(new SpecialEqualClosure(loc,scheduler.wrapTask(loc)));
    }
}
