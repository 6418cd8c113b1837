package prirono;

/**
 * A timed task that may be held in a slot or the queue of a
 * ParallelRequestPool.
 */
public class GroupedEntry extends AbstractTimedTask {

    private GroupedEntry(Connection2 connection,
            int status) {
        super(connection);
        applyStatus(status);
    }

    /**
     * Both times start at now. A pool pushes them out by its minDelay and maxDelay: for example,
     * now 1000 with min 50 and max 200 gives 1050 and 1200.
     */
    protected GroupedEntry(Connection2 connection,
            ParallelRequestPool group) {
        super(connection);
        startTime = endTime = connection.currentTime();
        if (null != group) {
            startTime += group.minDelay;
            endTime += group.maxDelay;
        }
    }

    protected GroupedEntry(ParallelRequestPool group) {
        this(group.scheduler, group);
    }

    protected final boolean accepts(ProxyConfig child) {
        return false;
    }

    /**
     * Attaching to a pool shuts this entry down.
     */
    protected void attach(ParallelRequestPool p) {
        shutdown();
    }

    /**
     * If the entry holds its slot, the slot count drops and the slot is cleared; otherwise it
     * leaves the queue. Its status is recorded and the pool's tick is then scheduled. group is
     * nulled so this runs only once.
     */
    protected void onStart() {
        if (null != group) {
            if (ParallelRequestPool.getSlots(group)[slot] == this) {
                ParallelRequestPool.setActiveCount(this.group,
                        ParallelRequestPool.getActiveCount(this.group) - 1);
                ParallelRequestPool.getSlots(this.group)[slot] = null;
            } else {
                ParallelRequestPool.getPendingSlots(group).remove(this);
            }
            ParallelRequestPool.onSlotDone(group, this);
            scheduler.schedule(ParallelRequestPool.getTick(group));
            group = null;
        }
        super.onStart();
    }

    private LongPair list;
    private ParallelRequestPool group;
    private int slot;
    protected long endTime;
    protected long startTime;

    static LongPair getList(GroupedEntry task) {
        return task.list;
    }

    static void setGroup(GroupedEntry task, ParallelRequestPool pool) {
        task.group = pool;
    }

    static ParallelRequestPool getGroup(GroupedEntry task) {
        return task.group;
    }

    static int getSlot(GroupedEntry task) {
        return task.slot;
    }

    static void setSlot(GroupedEntry task, int slot) {
        task.slot = slot;
    }

    /**
     * The third argument only selects this constructor.
     */
    GroupedEntry(Connection2 connection, int status,
            GroupedEntry ignored) {
        this(connection, status);
    }

    static void setList(GroupedEntry task, LongPair list) {
        task.list = list;
    }

}
