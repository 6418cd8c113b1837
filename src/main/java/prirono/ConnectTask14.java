/*
 * Handles the outcome of one host-name lookup for a stream session. On success, up to three
 * resolved addresses are paired with the configured port and queued, and each one the queue
 * accepts is pushed to every writer sink. On failure the lookup status is logged. Either way the
 * session's attempt count is decremented, and the call that brings it to zero checks the session
 * status with its timer's code. Nothing happens if the owning stream has already stopped.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.util.PropertyDump;

public class ConnectTask14 implements Runnable
    {
    private final AddressResolver lookup;
    private final HostPort settings;
    
    @Override
    public void run()
        {
        if (!ConnectionPump2.getOwner(owner).isStopped())
            {
            if (lookup.isConnected())
                {
                IpAddress[] addresses=lookup.allAddresses();
                if (StreamSession.isAvailable()) Log2.log((Object)("{%]HMw"+settings.getHost()+"{%]dzd"+PropertyDump.format(addresses)+"{%]5Iz"),15,"{%]6Bm");
                // The loop is capped at three, so five resolved addresses yield only the first
                // three.
                for (int i=0;i<Math.min(3,addresses.length);i++)
                    {
                    HostPort2 next=new HostPort2(addresses[i],settings.getPort());
                    // Sinks are notified only when add reports true for the new address.
                    if (StreamSession.getQueue(ConnectionPump2.getOwner(owner)).add(next))
                        for (Cursor output= StreamSession.getWriter(ConnectionPump2.getOwner(owner)).iterator();output.hasNext();)
                            {
                            ObjectSink active=(ObjectSink)output.next(); active.accept(next);
                            }
                    }
                }
            else 
                {
                Log2.log((Object)("{%]oTC"+settings+"{%]fB7"+StatusCodes.describeStatus(lookup)),15,"{%]6Bm");
                }
            StreamSession stream=ConnectionPump2.getOwner(owner);
            // Several lookups may share one session count, and only the one that reaches zero
            // triggers checkStatus.
            int i=StreamSession.getAttempts(stream)-1;
            StreamSession.setAttempts(stream,i);
            if (i==0)
                {
                StreamSession.checkStatus(ConnectionPump2.getOwner(owner),StreamSession.getTimer(ConnectionPump2.getOwner(owner)).getCode());
                }
            }    
        }
    ConnectTask14(ConnectionPump2 owner,AddressResolver lookup,HostPort settings) 
        {
        this.owner=owner;
        this.lookup=lookup;
        this.settings=settings;
        }
    final ConnectionPump2 owner;
    }
