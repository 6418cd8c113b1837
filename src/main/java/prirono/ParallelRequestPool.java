/*
 * Timed task that runs requests in rounds over size slot indices, each filled with a
 * subclass-created GroupedEntry. At most concurrency slots may be active before it waits for
 * nextTime. schedule walks a cyclic cursor and counts down remaining, posting tick to try again
 * later. When nothing remains and no slot is active, it logs per-slot outcomes and starts the
 * dispatcher's job. init must run once with the slot count before scheduling, since it allocates
 * the arrays and the dispatcher.
 */
package prirono;

import prirono.collection.util.LinkedNodeList;
import prirono.util.TextBuilder;

public abstract class ParallelRequestPool extends AbstractTimedTask {


    protected abstract GroupedEntry createSlot(int port);
    @Override
    protected abstract void onReady();
    protected abstract String describeSlot(int index);
    @Override
    public abstract String toString();
    
    /**
     * Public settings read by the scheduling code: concurrency caps active slots and maxRequests
     * caps visits per round. policy is passed to the dispatcher at init.
     */
    public LongPair policy = LongPair.MINUS_ONE;
    public int maxRequests = Integer.MAX_VALUE;
    public int concurrency = 1;
    public int minDelay = 1000;
    public int maxDelay = 7000;
    private GroupedEntry[] slots;
    /**
     * Last status seen for each slot index in this round; 0 means none, and resetSlots clears them
     * all.
     */
    private int[] counts;
    private final Runnable tick = new FlushTask10(this);
    private RequestTask dispatcher;
    private int size;
    /**
     * Next slot index that schedule tries; it wraps at size.
     */
    private int cursor;
    /**
     * Slot visits still left in the round, starting at min(maxRequests, size).
     */
    private int remaining;
    /**
     * Latest start time among the kept slots. While activeCount is at the cap, schedule waits
     * until this time.
     */
    private long nextTime;
    private int activeCount;
    /**
     * The status with the highest statusDelay rank seen this round. It is reset to 40029, which
     * ranks 0, so any other status replaces it.
     */
    private int worstStatus;
    /**
     * Entries moved out of slots or refused a place. onStart detaches the unfinished ones from
     * this group and attaches them again.
     */
    private final LinkedNodeList pendingSlots = new LinkedNodeList();
    protected final String name;

    protected final GroupedEntry newSlot(int index) {
        return new GroupedEntry(scheduler, index, null);
    }

    /**
     * Allocates the per-slot arrays, submits and starts the dispatcher with policy as set at this
     * moment, and then begins the first round.
     */
    protected final void init(int size) {
        this.size = size;        
        counts = new int[size];
        slots = new GroupedEntry[size];        
        dispatcher = new PoolRequestTask(this, scheduler, policy, this, name);
        submit(dispatcher);
        dispatcher.start();        
        resetSlots();
    }

    /**
     * Returns true when the index counts as visited: slots[index] was already filled, or a new
     * entry finished or took the place. Returns false when the entry was attached while not
     * running or parked in pendingSlots, so schedule keeps the same cursor.
     */
    private boolean isSlotFree(int index) {
        boolean result = true;
        if(slots[index] == null) {
            GroupedEntry slot = createSlot(index);
            Assert.checkQuiet(GroupedEntry.getGroup(slot) == null);
            Assert.checkQuiet(slot.scheduler == scheduler);
            boolean isUsed;
            // A new entry without a list gets a fresh lease and is started. One that already has a
            // list counts as used if it has ended, or if its lease is older than the dispatcher's
            // and it does not accept the current proxy config.
            if(GroupedEntry.getList(slot)==null) {
                GroupedEntry.setList(slot, scheduler.getTransport().getStreamSession().newLease());
                slot.start();
                isUsed = false;
            } else {
                isUsed = slot.endTime  <= scheduler.currentTime() ||                        
                        GroupedEntry.getList(slot).second<dispatcher.getState().second &&
                        !slot.accepts(scheduler.getTransport().getProxyConfig());
            }
            GroupedEntry.setSlot(slot, index);
            if(slot.isFinished()) {
                onSlotDone(slot);
            } else if(!isRunning()) {
                slot.attach(this);
                result = false;
            } else {            
                GroupedEntry.setGroup(slot, this);
                counts[index] = slot.getStatus();                
                if(isUsed) {
                    pendingSlots.addLast(slot);                
                    result = false;
                } else {
                    ++activeCount;
                    slots[index]=slot;
                    nextTime = Math.max(nextTime, slot.startTime);
                }
            } 
        } return result;
    }
    
    /**
     * Lists only slots with a recorded status, pairing each slot's description with its status
     * text.
     */
    private void logSlots() {
        TextBuilder text = new TextBuilder();
        text.append(this).appendText("{%]tvy");
        for(int i=0;i<size;i++) {
            if(counts[i]!=0) {
                text.appendText("\n  ").appendText(describeSlot(i));
                text.appendText(": ").appendText(StatusCodes.describeCode(counts[i]));
            }
        }
        Log2.log((Object)text.toString(),12,name);
    }
    
    /**
     * Status 40001 lowers concurrency by one, but never below 1. Any other status replaces
     * worstStatus if it ranks higher. Example: with worstStatus 40027 (100), a 40108 (1000)
     * becomes the worst.
     */
    private void onSlotDone(GroupedEntry slot) {
        int status = slot.getStatus();
        counts[GroupedEntry.getSlot(slot)] = status;
        if(status==40001) {
            if(concurrency>1) {            
                --concurrency;
            }
        } else if(statusDelay(status)>statusDelay(worstStatus)) {
            worstStatus = status;
        }
    }

    /**
     * With tunnel null, a slot stays while cmp is before its end time; with a tunnel, it stays
     * only if it accepts that config. Kept slots push nextTime up to their start time. The others
     * are freed, taken off activeCount and queued in pendingSlots. Example: cmp Long.MAX_VALUE
     * frees every slot.
     */
    private void expireSlots(long cmp, ProxyConfig tunnel) {
        for(int i=0;i<size;i++) {
            GroupedEntry slot =  slots[i];
            if(slot != null) {
                boolean isDone = tunnel == null ? 
                        cmp < slot.endTime : 
                        slot.accepts(tunnel);
                if(isDone) {
                    nextTime = Math.max(nextTime, slot.startTime);
                } else {
                    slots[i] = null;
                    --activeCount;
                    pendingSlots.addLast(slot);
                }
            }
        }        
    }
    
    /**
     * Rank used for worstStatus: 40108 gives 1000, 40104 800, any unlisted code 500, 40027 100 and
     * 40029 0.
     */
    private static int statusDelay(int stat) {
        switch(stat) {
            case 40027 :
                return 100;
            case 40108 :
                return 1000;
            case 40104 :
                return 800;
            default : return 500;
            case 40029 :
                return 0;
        }
    }

    /**
     * Cancels the pending tick and frees every active slot. It then drains pendingSlots, detaching
     * each unfinished entry from this group and attaching it again, before the base start runs.
     */
    @Override
    protected final void onStart() {
        scheduler.cancel(tick);
        expireSlots(Long.MAX_VALUE, null);
        while(!pendingSlots.isEmpty()) {
            GroupedEntry slot = (GroupedEntry)pendingSlots.removeFirst();
            if(!slot.isFinished()) {
                Assert.checkQuiet(GroupedEntry.getGroup(slot) == this);
                GroupedEntry.setGroup(slot, null);
                slot.attach(this);
            }
        } super.onStart();
    }
    
    /**
     * Counts slots whose last status was 40027 for one log line, then clears all counts and
     * worstStatus. It drops active slots that don't accept the current proxy config and starts a
     * round of min(maxRequests, size) visits.
     */
    private void resetSlots() {
        int failures = 0;
        for(int i=0;i<size;i++) {
            if(counts[i]==40027) {
                ++failures;
            } counts[i] = 0;
        } worstStatus = 40029;
        if(failures!=0) {
            Log2.log((Object)("{%]5rV" + this + "\n" + failures + "{%]zXA"), 15, name);
        }
        expireSlots(0, scheduler.getTransport().getProxyConfig());
        remaining = Math.min(maxRequests, size);
        schedule();
    }
    
    /**
     * Does nothing unless the task is running. It frees slots whose end time has passed, then
     * visits slots until the round is spent, or until the cap is reached before nextTime.
     */
    private void schedule() {
        if(isRunning()) {
            long now = scheduler.currentTime();
            nextTime = 0;
            expireSlots(now, null);
            do {
                // While waiting for nextTime, a tick is posted for then. If the round is spent but
                // slots are still active, the tick goes to their latest end time. With neither,
                // the round is over: counts are logged and the dispatcher's job starts.
                if(remaining<=0 || 
                        (activeCount>=concurrency && now<nextTime)) {
                    if(remaining>0) {                
                        scheduler.postDelayedBy(nextTime, 100, tick);                
                    } else if(activeCount != 0) {
                        long maxTime = 0;
                        for(GroupedEntry slot : slots) {
                            if(slot != null) {
                                maxTime = Math.max(maxTime, slot.endTime);                        
                            }
                        } scheduler.postDelayedBy(maxTime, 100, tick);
                    } else {
                        logSlots();
                        scheduler.cancel(tick);
                        dispatcher.startJob();
                    } return;
                }
                // The cursor and remaining advance only for a counted slot. The cursor wraps at
                // size and resets to 0 when the round ends. Example: with size 3, cursor 2 moves
                // to 0.
                if(isSlotFree(cursor)) {
                    if(++cursor>=size)cursor=0;
                    if(--remaining<=0)cursor=0;
                }
            } while(isRunning());
        }
    }

    public ParallelRequestPool(Connection2 scheduler, String name) {
        super(scheduler);
        this.name = name;
    }

    static void setActiveCount(ParallelRequestPool pool, int activeCount) {
        pool.activeCount = activeCount;
    }

    static GroupedEntry[] getSlots(ParallelRequestPool pool) {
        return pool.slots;
    }

    static Runnable getTick(ParallelRequestPool pool) {
        return pool.tick;
    }

    static boolean applyStatus(ParallelRequestPool pool, int status) {
        return pool.applyStatus(status);
    }

    static void schedule(ParallelRequestPool pool) {
        pool.schedule();
    }

    static void resetSlots(ParallelRequestPool pool) {
        pool.resetSlots();
    }

    static int getWorstStatus(ParallelRequestPool pool) {
        return pool.worstStatus;
    }

    static void onSlotDone(ParallelRequestPool pool, GroupedEntry slot) {
        pool.onSlotDone(slot);
    }

    static int getActiveCount(ParallelRequestPool pool) {
        return pool.activeCount;
    }

    static LinkedNodeList getPendingSlots(ParallelRequestPool pool) {
        return pool.pendingSlots;
    }
}
