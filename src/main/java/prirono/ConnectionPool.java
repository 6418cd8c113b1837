/*
 * Decides when to request new connections from a map of idle RequestBackoff entries, and which
 * entry to use. shouldRun caps the work at limit, or at 2 when no more work is wanted, counting
 * both requested connections and active children. It asks pickBest for an entry and calls
 * requestConnect; when nothing can be picked and nothing is running, it arms a timeout and a retry
 * instead. activate counts a failure and puts the entry into backoff, failing the pool once
 * failures outgrow the idle map. The limit field of each RequestBackoff is scratch space that
 * pickBest rewrites on every call.
 */
package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.HashArrayMap;
import prirono.util.TextBuilder;

public abstract class ConnectionPool extends AbstractScheduler
{ boolean connecting;
    private int activeCount;
    private Runnable timeoutTask;
    private Runnable retryTask;
    private boolean wantMore;
    protected final HashArrayMap idle=new HashArrayMap();
    int failures=0;
    final int limit;
    /**
     * Example: with three idle entries the pool counts as overloaded after 25 failures, since 25
     * is more than 3*4+12=24.
     */
    private boolean isOverloaded()
    { return failures>idle.size()*4+12;
    }
    private RequestBackoff pickBest(BufferNode exclude)
    { RequestBackoff rv= null;
        boolean maxOne=false;
        switch (idle.size())
        { case 0: break;
            // With one entry, that entry is chosen if it is not busy, ignoring backoff and
            // ceiling.
            case 1: { RequestBackoff mb=(RequestBackoff) idle.firstValue(); rv=mb.isBusy()?null:mb;} break;
            default:
                { long now = scheduler.currentTime();
                    // count candidates
                    BidirectionalCursor citer = idle.iterator3();
                    int candidateCount=0;
                    while ((citer.hasNext()))
                    { RequestBackoff mb=(RequestBackoff)citer.nextValue();
                        // Resets the per-entry counter that the next loop uses to count the active
                        // children on each entry.
                        mb.limit=0;
                        if (!mb.isBusy() && !mb.isBackoffActive(now)) candidateCount++;
                    }
                    if (candidateCount==0) return null;
                    BufferNode[] others=activeChildren();
                    int overloads=0;
                    // Counts how many active children, other than exclude, use each entry;
                    // overloads ends up as the number of distinct entries already in use.
                    for (BufferNode z : others)
                    { if (z==exclude) continue;
                        RequestBackoff b = (RequestBackoff)z.config;
                        if (b.limit==0) overloads++;
                        b.limit++;
                    }
                    // Example: three free candidates A, B and C with two children on A give
                    // overloads=1, so maxOne is true and only B or C, which have no children, can
                    // be picked.
                    maxOne=overloads<3 && overloads<candidateCount;
                    citer=idle.iterator3();
                    int bestSuggestion=Integer.MIN_VALUE;
                    while((citer.hasNext()))
                    { RequestBackoff mb=(RequestBackoff)citer.nextValue();
                        // The highest size minus getCount(connecting) wins. Ties go to the later
                        // entry because of >=.
                        if (mb.backoffStart==0 && !mb.isBusy() && (!maxOne || mb.limit==0) && mb.limit<mb.ceiling)
                        { int s=mb.size()-mb.getCount(connecting);
                            if (s>=bestSuggestion)
                            { bestSuggestion=s;
                                rv=mb;
                            }
                        }
                    }
                }
                break;
        }
        return rv;
    }
    private boolean requestConnect(RequestBackoff pick,String msg)
    { boolean rv=true;
        if (pick!=null)
        { Assert.checkQuiet(!pick.active);
            TextBuilder tb=new TextBuilder();
            tb.appendOrNull("Request connection to ").appendObject(pick).appendOrNull(msg);
            describe(tb);
            Log2.log(tb,100,name);
            pick.active=true;
            activeCount++;
            pick.runCycle();
            // Toggles on every request, so getCount alternates its argument between picks.
            connecting=!connecting;
        }
        else rv=false;
        return rv;
    }
    @Override
    protected final boolean shouldRun(boolean more)
    { wantMore=more;
        // Example: with limit 6, at most 2 requested connections plus active children are allowed
        // when more is false, and up to 6 when it is true.
        int max=more?limit:2;
        int cnt=activeCount+activeChildren().length;
        if (cnt>=max) return false;
        RequestBackoff pick=pickBest(null);
        // A successful pick cancels any pending timeout before the connection is requested.
        if (pick!=null)
        { if (timeoutTask!=null)
            { scheduler.cancel(timeoutTask);
                timeoutTask=null;
            }
            return requestConnect(pick,"{%]Zqv"+cnt+"{%]ZAE"+max);
        }
        else
        { if (cnt==0)
            { Log2.log((Object)"{%]kIA",12,name);
                // Reached only when nothing is running: a completion for status 40127 is posted at
                // 5100 unless one is pending, and a retry is posted at 1000; the retry task is
                // created once and reused.
                if (timeoutTask==null)
                { timeoutTask=completion(40127);
                    scheduler.postAt(5100,timeoutTask);
                }
                if (retryTask==null) retryTask=new RetryTask3(this);
                scheduler.postAt(1000,retryTask);
            }
            // Returns true in this branch as well, even though no connection was requested.
            return true;
        }
    }
    final void activate(RequestBackoff pick,boolean newRequest)
    { if (newRequest) deactivate(pick);
        // When newRequest is set, the entry's active slot is released through deactivate before
        // backoff starts.
        Log2.log((Object)("{%]Wjb"+pick+"{%]KJi"+this),15,name);
        // A non-zero backoffStart keeps pickBest from choosing this entry when it has several
        // entries to compare.
        pick.backoffStart= scheduler.currentTime();
        failures++;
        // The pool fails with status 40100 only if it is overloaded and no child is left;
        // otherwise the timer is cancelled.
        if (isOverloaded() && childCount()==0)
        { Log2.log((Object)("{%]7o7"+this+"{%]rYD"),12,name);
            applyStatus(40100);
        }
        else cancelTimer();
    }
    /**
     * Calling this on an inactive entry leaves activeCount unchanged.
     */
    final void deactivate(RequestBackoff pick)
    { if (pick.active)
        { activeCount--;
            pick.active=false;
        }
    }
    /**
     * The entry drops its pending reference to this child before the base class removes the child.
     */
    @Override
    protected final void removeChild(BufferNode z)
    { ((RequestBackoff)z.config).clearPending(z);
        super.removeChild(z);
    }
    /**
     * Nothing happens with at most one idle entry or when the pool is overloaded; otherwise a
     * better entry than z's is looked for.
     */
    @Override
    protected final void logChild(BufferNode z)
    { if (idle.size()<=1 || isOverloaded()) return;
        int cnt=childCount();
        RequestBackoff pick=pickBest(z);
        if (pick==null || pick==z.config) return;
        // Below limit, a connection to the better entry is requested; at or above limit, z itself
        // is cancelled instead.
        if (cnt<limit) requestConnect(pick,"{%]v9X"+z);
        else
        { Log2.log((Object)("{%]Xlf"+z+"{%]YAB"+pick),100,name);
            z.cancel();
        }
    }
    protected ConnectionPool(Connection2 control,int maxPriority,int limit,String name)
    { super(control,maxPriority,name);
        this.limit=limit;
    }
    /**
     * Cancels the timeout and retry armed by shouldRun before the base start runs.
     */
    @Override
    protected void onStart()
    { if (timeoutTask!=null) scheduler.cancel(timeoutTask);
        if (retryTask!=null) scheduler.cancel(retryTask);
        super.onStart();
    }
}
