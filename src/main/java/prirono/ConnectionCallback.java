/*
 * Acts as a ready check and data callback for a multi-source stream. When data arrives it wraps
 * the session in a new MuxSession, makes that the target's only segment, and starts both the
 * segment and the target's download. It then forwards the data to the handler with the target as
 * the source. isReady just reports the flag given at construction.
 */
package prirono;

import prirono.util.OctoBuffer;

public class ConnectionCallback implements ReadyCheck
    {
    
    final MultiSourceStream owner;
    private final boolean enabled;
    private final MuxSession request;
    private final MultiSourceStream target;
    private final DataListener handler;
    @Override
    public void onData(OctoBuffer data,Session3 session)
        {
        MuxSession mux= new MuxSession(owner,request,session);
        target.segments=new MuxSession[] {mux};
        mux.start();
        target.startDownload();
        handler.onData(data,target);
        }
    ConnectionCallback(MultiSourceStream owner,boolean enabled,MuxSession request,MultiSourceStream target,DataListener handler) 
        {
        this.owner=owner;
        this.enabled=enabled;
        this.request=request;
        this.target=target;
        this.handler=handler;
        }
    
    
    @Override
    public boolean isReady() {return enabled;}
    
    
    
    }
