/*
 * Tracks a sequence counter and a RangeInfo snapshot under lock, and hands out queues that either
 * complete at once or wait for data from source. fetch and open compare requested ids with the
 * snapshot's lowest value: requests that are already covered are answered at once or closed, and
 * the others get a ShutdownExecutor queue with a follow-up task. updateState replaces the
 * snapshot, then wakes waiters and listeners. With no source, fetch never waits, and open either
 * applies or closes the request directly.
 */
package prirono;

import prirono.util.OneShotListener;
import prirono.util.OneShotListener2;

public final class StreamSession3 extends Service2
{  public final OneShotListener2 listeners=new OneShotListener2();
    /**
     * Taken from nextSequence in the constructor when a source exists, and passed as the lowest
     * value of each snapshot that updateState builds.
     */
    private long nextId=1L;
    private final OneShotListener waiters=new OneShotListener();
    RangeInfo state;
    private ConnectionFactory source;
    final MonitorLock lock=MonitorLock.create(this);
    /**
     * Starts at 1 and is pre-incremented, so the first nextSequence returns 2; newLease increments
     * it too.
     */
    long counter=1L;
    final Runnable cleanupTask=new ThreadStarter(this);
    private ReconnectManager head;
    private ProxyAwareSession proxySession;
    public final ConnectionFactory3 config;
    public TaskQueue2 fetch(Connection2 origin,long channelId)
    { TaskQueue2 res;
        // Returns the shared immediate queue when there is no source, or when channelId is at or
        // below the lowest id, checked under lock; otherwise it returns a ShutdownExecutor fed by
        // a ResponseConsumer for that id.
        if (source==null) res=ImmediateExecutor.FIRST;
        else
        { synchronized (lock)
            { if (state.lowest>=channelId)
                    return ImmediateExecutor.FIRST;
            }
            res=ShutdownExecutor.create(origin,executor,new ResponseConsumer(this,channelId));
        }
        return res;
    }
    @Override
    protected void onStart()
    { if (source!=null)
        { Log2.log((Object)("{%]9u4"+nextId),15,"{%]24m");
            // The cleanup task is submitted only when a source exists.
            executor.submit(cleanupTask);
        }
    }
    public RangeInfo getState()
    { synchronized (lock) { return state; }
    }
    public SslChannel subscribe(Connection2 subscription,long onClose)
    { TypedListenerBase l=new TypedListenerBase();
        IdleCheckTask2 expiryTask=new IdleCheckTask2(this,onClose,l);
        // The expiry task is registered with listeners, wrapped by the subscription, and also
        // queued with runLater.
        l.setSubscription(listeners.subscribe(subscription.wrapTask(expiryTask)));
        subscription.runLater(expiryTask);
        return l;
    }
    public TunnelSetup open(Connection2 subscription,LongPair startRange,LongPair endRange)
    { TunnelSetup regBack=new TunnelSetup(this);
        // Without an end range, the request is applied directly when there is no source or the
        // snapshot is not ready. With an end range, the setup closes when there is no source or
        // endRange.second already reaches startRange.first; otherwise fetching starts just past
        // endRange.second and SessionUpdater follows.
        if (endRange==null)
        { RangeInfo st=getState();
            // Example: with lowest 5 and startRange.first 8, fetch starts from 6 and DeferredStart
            // runs after that queue; with lowest 8 or more, the setup is closed at once.
            if (source==null) TunnelSetup.applyRequest(regBack,startRange);
            else if (!st.ready) TunnelSetup.applyRequest(regBack,startRange);
            else if (st.lowest>=startRange.first) TunnelSetup.closeWith(regBack);
            else { TaskQueue2 responseQueue=fetch(subscription,1+st.lowest);regBack.dispatch(responseQueue);responseQueue.enqueue(new DeferredStart(this,regBack,subscription,startRange,endRange));}
        }
        else if (source==null) TunnelSetup.closeWith(regBack);
        else if (endRange.second>=startRange.first) TunnelSetup.closeWith(regBack);
        else { TaskQueue2 responseQueue=fetch(subscription,1+endRange.second);regBack.dispatch(responseQueue);responseQueue.enqueue(new SessionUpdater(this,regBack,endRange,subscription,startRange));}
        return regBack;
    }
    static void attach(StreamSession3 session, TaskQueue2 task)
    { session.subscribe(task);
    }
    static OneShotListener waitersOf(StreamSession3 session)
    { return session.waiters;
    }
    static Connection2 executorOf(StreamSession3 session)
    { return session.executor;
    }
    static ConnectionFactory sourceOf(StreamSession3 session)
    { return session.source;
    }
    static void setProxySession(StreamSession3 session, ProxyAwareSession proxySession)
    { session.proxySession=proxySession;
    }
    static void updateStateOf(StreamSession3 session, ProxyConfig proxy)
    { session.updateState(proxy);
    }
    public LongPair newLease()
    { synchronized (lock)
        { counter++;
            // Each lease pairs a fresh counter value with the current lowest id, both read under
            // the same lock.
            return new LongPair(counter,state.lowest);
        }
    }
    private void updateState(ProxyConfig proxy)
    { if (proxy!=null)
        { long myId;
            long newBase;
            synchronized (lock)
            { myId = nextSequence();
                // A changed proxy restarts base at the new id; an equal one keeps the old base and
                // config. Example: with base 3 and new id 7, a changed proxy gives base 7.
                boolean proxyChg=!proxy.equals(state.config);
                newBase=proxyChg?myId:state.base;
                state=new RangeInfo(proxyChg?proxy:state.config,this.nextId,myId,newBase,false,false);
            }
            Log2.log((Object)("{%]NRU"+nextId+"{%]dx3"+myId+"{%]hsS"+newBase+"{%]ZAW\n{%]t/n"+proxy+"{%]FDT\n"+proxy.toNode()),15,"{%]24m");
        }
        else
        { long myId;
            synchronized (lock)
            { myId = nextSequence();
                // Without a proxy, config and base are kept and the snapshot is marked ready.
                state=new RangeInfo(state.config,this.nextId,myId, state.base,true,false);
            }
            Log2.log((Object)("{%]k8I"+nextId+"{%]dx3"+myId),15,"{%]24m");
        }
        // Waiters and listeners run outside the lock, after the new snapshot is in place.
        waiters.run();
        listeners.fire();
    }
    public StreamSession3(Connection2 subscription,ProxyConfig config,ConnectionFactory source,ConnectionFactory3 owner)
    { super(subscription);
        this.source=source;
        this.config=owner;
        // The initial snapshot is all zero and not ready; with a source, its last flag is set and
        // nextId takes a fresh sequence, which is 2 on a new session.
        state=new RangeInfo(config,0,0,0,false,false);
        if (source!=null)
        { nextId=nextSequence();
            state=new RangeInfo(state.config,state.lowest,state.highest,state.base,state.ready,true);
        }
        // head is created and dispatched in the constructor, so a ReconnectManager exists from the
        // start.
        head=new ReconnectManager(subscription,this, this.config);
        dispatch(head);
    }
    public ReconnectManager getHead()
    { return head;
    }
    public long nextSequence()
    { synchronized (lock)
        { return counter+=1;
        }
    }
}
