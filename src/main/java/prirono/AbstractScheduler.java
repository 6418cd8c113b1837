/*
 * Holds a list of child BufferNodes and a ready list of QueuedItems ordered by
 * QueuedItem.COMPARATOR, and moves items from the list onto the children. drive repeatedly calls
 * cycle, which may hand the head item to an idle child through dispatch, then lets the
 * PacketHandler policy assign chunks, then asks the subclass's shouldRun whether to rebalance.
 * While dispatching is true, changes to the ready list are parked in the queue set and merged back
 * by flushQueue after each cycle. The locked flag on an item means it sits in the ready list or is
 * parked for it. Subclasses supply new items through createPending and decide via shouldRun.
 */
package prirono;

import prirono.collection.util.ComparatorSet;
import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectSet;
import prirono.collection.util.SeekableCursor;
import prirono.util.TextAppender;

public abstract class AbstractScheduler extends AbstractTimedTask {
    /**
     * Limits and policy used by the three-argument constructor.
     */
    public static final ValueProducer defaultLimits = new ScaledRateFactory(14);
    public static final PacketHandler defaultPolicy = new ChunkScheduler();
    /**
     * Item taken out of the ready list by fetchPending during a cycle; cycle asserts it is null on
     * entry and releasePending puts it back before the policy runs.
     */
    private QueuedItem pendingTask;
    public Timeline listener;
    protected boolean busy;
    /**
     * Cache for activeChildren; set to null whenever children is replaced.
     */
    BufferNode[] cachedChildren;
    /**
     * Items whose ready-list change was deferred while dispatching; null when nothing is parked,
     * and drive runs another cycle when it was non-null.
     */
    private ObjectSet queue;
    /**
     * Recomputed by cycle as 2 per child plus 2, less 2 per inactive child, and raised by 2 in
     * addChild; pendingSize subtracts it. Example: 3 children with one inactive gives 8 - 2 = 6.
     */
    int offset;
    public boolean debugMode = false;
    ExpiryScheduler fallback = null;
    BufferNode[] children;
    /**
     * Time at or after which rebalance may run; it starts 100 below Long.MAX_VALUE, so rebalance
     * does nothing until resetDeadline or rebalance sets a real time.
     */
    private long deadline;
    /**
     * Starts at 1 and is handed out, then incremented, by bind as each new item's priority.
     */
    private int sequence;
    private final ComparatorSet readyList;
    /**
     * True from the start of cycle until flushQueue; while set, enqueue and cancel defer to the
     * queue set and drive refuses to re-enter.
     */
    private boolean dispatching;
    boolean timerSet;
    private final Runnable timerTask;
    public final String name;
    final ValueProducer timing;
    private final PacketHandler policy;
    final int priority;
    private final int startTime;

    /**
     * Posts the timer task after the smallest positive timeoutDelay among the connections. 3600000
     * is both the start value and the "nothing found" marker, so delays of 0, 500 and 2000 post
     * after 500, while all zero or negative delays post nothing. Nothing is posted while timerSet
     * is already true.
     */
    private void scheduleNext(BufferNode[] connections) {
        if (!this.timerSet) {
            int delay = 3600000;

            int timeout;
            for(int i = 0; i < connections.length; ++i) {
                timeout = connections[i].timeoutDelay;
                if (timeout > 0) {
                    delay = Math.min(timeout, delay);
                }
            }

            if (delay != 3600000) {
                this.scheduler.postDelayed((long)delay, this.timerTask);
            }

        }
    }

    /**
     * Writes one line per child: its status description, then the child itself.
     */
    public void describe(TextAppender out) {
        for(int i = 0; i < this.children.length; ++i) {
            BufferNode child = this.children[i];
            out.appendOrNull("\n\t").appendOrNull(StatusCodes.describeStatus(child));
            out.appendOrNull(" - ").appendObject(child);
        }

    }

    /**
     * Does nothing once aborted. A locked item is first removed from the ready list, either
     * through the cursor, whose current element must be this item, or directly by value.
     */
    final void dispatch(QueuedItem item, BufferNode connection, String reason, SeekableCursor cursor) {
        if (!this.isAborted()) {
            if (item.locked) {
                if (cursor != null) {
                    Assert.check(item == cursor.current());
                    cursor.removeCurrent();
                } else {
                    this.readyList.remove(item);
                }
            }

            if (item.attempts == 0) {
                // The first attempt records how many milliseconds after construction the item was
                // dispatched; markReady later reports this weight to the listener.
                item.weight = (int)this.scheduler.currentTime() - this.startTime;
            }

            // A done item is parked for re-entry into the ready list rather than tried again.
            if (item.done) {
                this.enqueueReady(item);
                item.locked = true;
            } else {
                item.locked = false;
                // Before a not-yet-started connection makes its first attempt, a fresh item is
                // bound. If it is already expired, it is dispatched on the same connection at
                // once; otherwise it is enqueued. The abort check is needed because that recursive
                // dispatch can end this scheduler.
                if (!connection.started && !item.isExpired()) {
                    QueuedItem extra = this.createPending();
                    this.bind(extra);
                    if (extra.isExpired()) {
                        this.dispatch(extra, connection, "{%]jNI", null);
                        if (this.isAborted()) {
                            return;
                        }
                    } else {
                        this.enqueue("{%]vpL", extra);
                    }
                }

                connection.startAttempt(item, true);
                // After the attempt, an item that can still retry is parked for re-entry into the
                // ready list.
                if (this.isOpen() && item.canRetry()) {
                    this.enqueueReady(item);
                }

            }
        }
    }

    void cycle() {
        // dispatching is set before the early return, so flushQueue, not cycle, always clears it.
        this.dispatching = true;
        this.offset = this.children.length * 2 + 2;
        if (!this.isOpen() || super.status == 10003 || this.readyList.isEmpty()) {
            return;
        }

        BufferNode[] connections = this.children;
        Assert.check(this.pendingTask == null);

        boolean assigned;
        for(int i = 0; i < connections.length; ++i) {
            BufferNode connection = connections[i];
            connection.updateTimers();
            // fetchPending runs only when the earlier conditions hold. If canTake refuses the
            // item, pendingTask stays set and is offered to the next connection.
            if (connection.idleCount > connections.length * 2 && !this.busy && this.fetchPending() && connection.canTake(this.pendingTask)) {
                this.dispatch(this.pendingTask, connection, "{%]ZXk", null);
                this.pendingTask = null;
                if (this.isAborted()) {
                    return;
                }
            }

            if (!connection.isActive()) {
                this.offset -= 2;
            }
        }

        // An item that no connection took goes back into the ready list before the policy sees it.
        this.releasePending();
        assigned = this.policy.assignChunks(this, connections, this.busy);
        if (!this.busy && this.isOpen()) {
            boolean ready = assigned;
            // A non-empty ready list arms the delayed timer and counts as ready, even if the
            // policy assigned nothing.
            if (!this.readyList.isEmpty()) {
                this.scheduleNext(connections);
                ready = true;
            }

            if (!this.shouldRun(ready)) {
                this.rebalance();
            }

        }
    }

    private void rebalance() {
        // Runs at most once per 24000 ms after the deadline is first reached. logChild receives
        // null when no child scores above zero.
        if (this.scheduler.currentTime() >= this.deadline) {
            this.deadline = this.scheduler.currentTime() + 24000L;
            BufferNode best = null;
            int bestScore = 0;

            // Picks the highest scoring child; gives up as soon as one child is inactive.
            for(int i = 0; i < this.children.length; ++i) {
                BufferNode child = this.children[i];
                if (!child.isActive()) {
                    return;
                }

                int score = child.state.score(this.priority);
                if (score > bestScore) {
                    bestScore = score;
                    best = child;
                }
            }

            this.logChild(best);
        }
    }

    /**
     * Merges parked items: done ones leave the ready list unlocked and reset, others enter it
     * locked. The timer task is posted first. busy and dispatching are cleared even when nothing
     * was parked.
     */
    void flushQueue() {
        if (this.queue != null) {
            this.cancelTimer();

            while(!this.queue.isEmpty()) {
                QueuedItem item = (QueuedItem)this.queue.pop();
                if (item.done) {
                    this.readyList.remove(item);
                    item.locked = false;
                    item.reset();
                } else {
                    this.readyList.add(item);
                    item.locked = true;
                }
            }

            this.queue = null;
        }

        this.busy = false;
        this.dispatching = false;
    }

    protected AbstractScheduler(Connection2 connection, int priority, ValueProducer timing, PacketHandler policy, String name) {
        super(connection);
        this.children = new BufferNode[0];
        this.deadline = 9223372036854775707L;
        this.sequence = 1;
        this.readyList = new ComparatorSet(QueuedItem.COMPARATOR);
        this.dispatching = false;
        this.timerSet = false;
        this.timerTask = new SessionTask(this);
        this.name = name == null ? "{%]P0u" : name;
        this.timing = timing;
        this.policy = policy;
        this.priority = priority;
        // The start time is truncated to int, and every elapsed time here is measured from it.
        this.startTime = (int)connection.currentTime();
    }

    final boolean isOpen() {
        return isRunning();
    }

    final boolean isAborted() {
        return isFinished();
    }

    final Connection2 getTimeSource() {
        return this.scheduler;
    }

    protected AbstractScheduler(Connection2 connection, int priority, String name) {
        this(connection, priority, defaultLimits, defaultPolicy, name);
    }

    /**
     * Requires the scheduler to be open. The new child goes to the front, idle children are
     * restarted, rebalancing is pushed 120 s out, and the child itself is offered as an item, so
     * it joins the ready list unless it is expired, locked or done.
     */
    final void addChild(BufferNode connection) {
        Assert.checkQuiet(this.isOpen());
        this.resetDeadline();
        this.offset += 2;

        for(int i = 0; i < this.children.length; ++i) {
            this.children[i].restartIfIdle();
        }

        BufferNode[] grown = new BufferNode[this.children.length + 1];
        System.arraycopy(this.children, 0, grown, 1, this.children.length);
        grown[0] = connection;
        this.children = grown;
        this.cachedChildren = null;
        this.offer(connection);
        this.cancelTimer();
    }

    public final void drive() {
        if (this.isOpen()) {
            if (this.dispatching) {
                Log2.log((Object)(this + "{%]Rr0"), 15, this.name);
                return;
            }

            boolean again;
            do {
                this.busy = true;
                this.cycle();
                // Read before flushQueue sets the queue to null, so a cycle that parked items
                // triggers one more cycle.
                again = this.queue != null;
                this.flushQueue();
            } while(again && this.isOpen());

        }
    }

    /**
     * Posts the timer task for immediate running. timerSet keeps it from being posted twice;
     * nothing is posted when not open or when the status is 10003.
     */
    public final void cancelTimer() {
        if (this.isOpen() && super.status != 10003 && !this.timerSet) {
            this.scheduler.post(this.timerTask);
            this.timerSet = true;
        }

    }

    /**
     * Removes the first identical entry, keeping the order of the rest, detaches it from its
     * config and resets the deadline. When it is not found, a quiet assertion fires unless its
     * status is 40125.
     */
    protected void removeChild(BufferNode connection) {
        this.cachedChildren = null;

        for(int i = 0; i < this.children.length; ++i) {
            if (this.children[i] == connection) {
                BufferNode[] shrunk = new BufferNode[this.children.length - 1];
                System.arraycopy(this.children, 0, shrunk, 0, i);
                System.arraycopy(this.children, i + 1, shrunk, i, this.children.length - 1 - i);
                this.children = shrunk;
                connection.config.detach(connection);
                this.resetDeadline();
                return;
            }
        }

        if (connection.getStatus() != 40125) {
            Assert.checkQuietWithMessage(false, "{%]eca" + connection);
        }

    }

    /**
     * When every child is active, the children array itself is cached and returned. Otherwise a
     * new array is filled from its end, so active children come out reversed: [A, B inactive, C]
     * yields [C, A].
     */
    public final BufferNode[] activeChildren() {
        if (this.cachedChildren == null) {
            BufferNode[] all = this.children;
            int count = 0;
            BufferNode[] source = all;
            int length = all.length;

            int i;
            for(i = 0; i < length; ++i) {
                BufferNode child = source[i];
                if (child.isActive()) {
                    ++count;
                }
            }

            if (count == this.children.length) {
                this.cachedChildren = this.children;
            } else {
                this.cachedChildren = new BufferNode[count];
                source = this.children;
                length = source.length;

                for(i = 0; i < length; ++i) {
                    BufferNode child = source[i];
                    if (child.isActive()) {
                        BufferNode[] target = this.cachedChildren;
                        --count;
                        target[count] = child;
                    }
                }
            }
        }

        return this.cachedChildren;
    }

    /**
     * The item must be unlocked. While dispatching it is parked; otherwise it joins the ready
     * list, and if it became the head, the timer task is posted so it is served promptly.
     */
    private void enqueue(String reason, QueuedItem item) {
        item.clearState();
        Assert.check(!item.locked);
        item.locked = true;
        if (this.dispatching) {
            this.enqueueReady(item);
        } else {
            this.readyList.add(item);
            if (item == this.readyList.first()) {
                this.cancelTimer();
            }

        }
    }

    final void offer(QueuedItem item) {
        if (!item.isExpired() && !item.locked && !this.isAborted()) {
            // A done item is only flagged as timed out, not queued.
            if (item.done) {
                item.timedOut = true;
            } else {
                this.enqueue("{%]zNO", item);
            }

        }
    }

    protected void onInit() {
    }

    @Override
    protected void onStart() {
        // Cancels the pending timer, drops parked items, then unlocks and resets every item still
        // in the ready list before the base class starts.
        this.scheduler.cancel(this.timerTask);
        if (this.queue != null) {
            this.readyList.containsAll(this.queue);
        }

        this.queue = null;
        Cursor cursor = this.readyList.iterator5();

        while(cursor.hasNext()) {
            QueuedItem item = (QueuedItem)cursor.next();
            item.locked = false;
            item.reset();
        }

        this.readyList.checkInvariants();
        if (this.fallback != null) {
            this.fallback.clear();
        }

        super.onStart();
    }

    final SeekableCursor readyQueue() {
        return this.readyList.iterator5();
    }

    protected final int childCount() {
        return this.children.length;
    }

    final boolean hasMany() {
        // True when more than two children are active.
        return this.activeChildren().length > 2;
    }

    protected void onStart3() {
    }

    protected void logChild(BufferNode connection) {
        Log2.log((Object)("{%]Xlf" + connection), 100, this.name);
    }

    private void resetDeadline() {
        // Pushes rebalancing 120000 ms ahead, or 122345 ms in debug mode.
        this.deadline = this.scheduler.currentTime() + 120000L;
        if (this.debugMode) {
            this.deadline += 2345L;
        }

    }

    @Override
    public final void onReady() {
        this.onInit();
        // Runs the onInit hook, schedules completion with status 40043 after 1073741824 ms (2^30),
        // then posts the timer task.
        this.scheduleTask(1073741824L, this.completion(40043));
        this.cancelTimer();
    }

    protected abstract boolean shouldRun(boolean ready);

    protected abstract QueuedItem createPending();

    private void enqueueReady(QueuedItem item) {
        if (this.queue == null) {
            this.queue = new ObjectSet();
        }

        this.queue.add(item);
    }

    /**
     * Marks the item done; only on its first call for an item does it report weight, code and
     * elapsed time to the listener.
     */
    final void markReady(QueuedItem item, int code) {
        item.done = true;
        if (!item.started) {
            item.started = true;
            if (this.listener != null) {
                this.listener.record(item.weight, code, (int)this.scheduler.currentTime() - this.startTime);
            }
        }

    }

    /**
     * bind asserts that the item has no owner, is unlocked and has zero attempts, so only fresh
     * items can be resubmitted.
     */
    public final void resubmit(QueuedItem item) {
        this.bind(item);
        item.done = false;
        this.enqueue("{%]HBx", item);
    }

    public final int pendingSize() {
        // Negative when fewer items are ready than offset. Example: offset 8 with 5 ready items
        // gives -3, and flush then adds three items.
        return this.readyList.size() - this.offset;
    }

    /**
     * Claims an item for this scheduler and gives it the next sequence number as its priority,
     * with maxRetries reset to 0.
     */
    private void bind(QueuedItem item) {
        Assert.check(item.owner == null);
        Assert.check(!item.locked && item.attempts == 0);
        item.owner = this;
        item.priority = this.sequence++;
        item.maxRetries = 0;
    }

    /**
     * Unlocked items are ignored. During a cycle, a locked item is parked, and flushQueue later
     * decides its fate by its done flag.
     */
    final void cancel(QueuedItem item) {
        if (item.locked) {
            if (this.dispatching) {
                this.enqueueReady(item);
            } else {
                this.readyList.remove(item);
                item.locked = false;
            }
        }

    }

    final void complete(QueuedItem item) {
        // Resets the item and posts the timer task so the next cycle can run.
        item.reset();
        this.cancelTimer();
    }

    private void releasePending() {
        if (this.pendingTask != null) {
            this.readyList.add(this.pendingTask);
            this.pendingTask.locked = true;
            this.pendingTask = null;
        }
    }

    // Takes a pending item from the fallback or, failing that, out of the ready list.
    private boolean fetchPending() {
        boolean found;
        if (this.pendingTask != null) {
            found = true;
        } else {
            if (this.fallback != null) {
                // The fallback gives up its last item here, whereas nextPending takes its first.
                this.pendingTask = this.fallback.removeLast();
                if (this.pendingTask != null) {
                    return true;
                }
            }

            if (this.readyList.isEmpty()) {
                found = false;
            } else {
                this.pendingTask = (QueuedItem)this.readyList.first();
                this.readyList.remove(this.pendingTask);
                // Unlocked because it is now held in pendingTask rather than in the ready list.
                this.pendingTask.locked = false;
                found = true;
            }
        }

        return found;
    }

    /**
     * Tops the ready list up with pending items until pendingSize is no longer negative.
     */
    final void flush() {
        while (this.pendingSize() < 0) {
            this.enqueue("flush", this.nextPending());
        }
    }

    /**
     * Run by the timer task after each cycle; subclasses produce new items here.
     */
    protected void drain() {
    }

    /**
     * Prefers the fallback's first item; otherwise creates a new item and binds it to this
     * scheduler.
     */
    QueuedItem nextPending() {
        QueuedItem item;
        if (this.fallback != null) {
            item = this.fallback.removeFirst();
            if (item != null) {
                return item;
            }
        }

        item = this.createPending();
        this.bind(item);
        return item;
    }
}
