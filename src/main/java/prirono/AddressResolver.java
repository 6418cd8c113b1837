/*
 * Collects the IP addresses for one or more hosts and reports a status once they are known. The
 * constructor sorts its inputs: a HostPort2 is stored with its own address, a host string that
 * HostLiteralCheck accepts and that parses is stored as a one-element array, and every other host
 * name is queued in pending. onReady starts a HostResolver over the pending names when there are
 * any, and otherwise reports at once. The static accessors give other package classes the maps,
 * the queue and notifyResult. firstAddress, allAddresses and lookup read hostMap afterwards.
 */
package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.ObjectCollection;
import prirono.collection.util.ObjectSet;
import prirono.collection.util.SingletonCollection;
import prirono.util.ParseException2;

/**
 * hostMap keys are host strings or, for HostPort2 inputs, the HostPort2 object itself; its values
 * are IpAddress arrays.
 */
public final class AddressResolver extends AbstractTimedTask
{ private final HashArrayMap hostMap=new HashArrayMap();
    private final HashArrayMap nameMap=new HashArrayMap();
    /**
     * Null when the constructor got an empty collection; onReady treats null the same as an empty
     * queue.
     */
    private final LinkedNodeList pending;
    public IpAddress firstAddress()
    { IpAddress rv;
        if (hostMap.isEmpty()) rv=null;
        else
        { rv=((IpAddress[])hostMap.lookup(hostMap.first()))[0];
            Assert.checkQuiet(rv!=null);
        }
        return rv;
    }
    public IpAddress[] allAddresses()
    { ObjectSet all=new ObjectSet();
        BidirectionalCursor iter=hostMap.copyIterator();
        while ((iter.hasNext()))
        { IpAddress[] adrs=(IpAddress[])iter.nextValue();
            for (int i=0;i<adrs.length;i++) all.add(adrs[i]);
        }
        IpAddress[] rv=new IpAddress[all.size()];
        all.copyTo(rv);
        return rv;
    }
    public AddressResolver(Connection2 control,String host)
    { this(control,new SingletonCollection(host));
    }
    public AddressResolver(Connection2 control,Marker2 host)
    { this(control,new SingletonCollection(host));
    }
    public AddressResolver(Connection2 control,Object[] hosts)
    { this(control,new CircularBuffer(hosts,true));
    }
    public AddressResolver(Connection2 subscription,ObjectCollection hosts)
    { super(subscription);
        if (!hosts.isEmpty())
        { pending=new LinkedNodeList();
            Cursor iter=hosts.iterator();
            while ((iter.hasNext()))
            { Object obj=iter.next();
                String host;
                if (obj instanceof HostPort) host=((HostPort)obj).getHost();
                else if (obj instanceof Url) host=((Url)obj).getHost();
                else if (obj instanceof HostPort2)
                {  hostMap.put(obj,((HostPort2)obj).getAddress());
                    continue;
                }
                else host=(String)obj;
                // If the literal fails to parse, the exception is swallowed and the host falls
                // through to pending for normal resolution.
                if (HostLiteralCheck.isLiteral(host))
                { try { hostMap.put(host, new IpAddress[] {new IpAddress(host)}); continue; }
                    catch (ParseException2 e) {}
                }
                pending.add(host);
            }
            // When every input was placed directly, the status is reported from the constructor
            // without waiting for onReady.
            if (pending.isEmpty()) notifyResult();
        }
        else { pending=null; notifyResult(); }
    }
    static HashArrayMap nameMapOf(AddressResolver owner)
    { return owner.nameMap;
    }
    public IpAddress[] lookup(String host)
    { IpAddress[] recs=(IpAddress[])hostMap.lookup(host);
        // An unknown host gives an empty array, never null.
        return recs==null?new IpAddress[0]:recs;
    }
    /**
     * The isDone check makes onReady do nothing once a result was already reported, for example by
     * the constructor.
     */
    @Override
    protected void onReady()
    { if (!isDone())
        { if (pending==null || pending.isEmpty()) notifyResult();
            else
            { NamedOperation xr=new HostResolver(this,scheduler,"{%]5f7");
                // The resolver is offered to this task first, then CloseTask6 is queued on it, and
                // only then is it started.
                offer(xr);
                xr.enqueue(new CloseTask6(this));
                xr.start();
            }
        }
    }
    static LinkedNodeList pendingOf(AddressResolver owner)
    { return owner.pending;
    }
    static void finishResolve(AddressResolver resolver)
    { resolver.notifyResult();
    }
    static HashArrayMap hostMapOf(AddressResolver owner)
    { return owner.hostMap;
    }
    /**
     * Status 40017 when no host produced an address, 40001 otherwise, so a partial result counts
     * the same as a full one.
     */
    private void notifyResult()
    {  if (hostMap.isEmpty()) applyStatus(40017);
        else applyStatus(40001);
    }
}
