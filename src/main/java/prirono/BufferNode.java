package prirono;

/**
 * Keeps a queue of sent items in send order. The head is the oldest; previous links point toward
 * the newer items at the tail. An item is resent elsewhere once overdue, and the node fails if the
 * head waits too long.
 */
public abstract class BufferNode extends AbstractTimedTask {
    final AbstractScheduler owner;
    boolean started;
    public final RateEstimator config;

    int retryCount;
    int idleCount;
    private LayoutNode queueHead;
    Timeline state;
    private LayoutNode queueTail;
    private LayoutNode currentNode;
    private int pendingBytes= 0;
    private int pendingCount= 0;
    int timeoutDelay;
    int strikeCount= 8;
    private int rttBase;
    private final int[] rttSamples= new int[20];
    private final int[] rttTimes= new int[20];
    private int sampleIndex= -10;
    int retryDelay;
    private long startTime;
    private final Runnable retryTask= new RetryTask(this);
    private StatisticsSet stats;

    final void startAttempt(QueuedItem box, boolean touch) {
        int base= 1;
        int size= box.getWeight();
        started= true;
        timeoutDelay+= computeDelay(size);
        idleCount= 0;
        int time= elapsed();
        // Resend processing runs only when the queue was empty or its tail was already handed
        // back.
        if (queueTail != null && !queueTail.wrapped) {
            base= 0;
        }
        // The strike count resets only when the tail was sent at this same elapsed time.
        if (queueTail == null || queueTail.width != time) {
            strikeCount++;
        } else {
            strikeCount= 0;
        }
        
        advanceCurrentNode();
        advanceCurrentNode();
        LayoutNode rec= box.findLink(null);
        if (rec == null) {
            rec= new LinkedSlot(box);
        }
        // height keeps the item's weight for pendingBytes; width keeps the send time that
        // processQueue and offer measure from.
        rec.height= size;
        rec.width= time;
        rec.context= this;
        rec.wrapped= false;
        rec.layoutAfter(queueTail);
        appendNode(rec);
        pendingBytes+= size;
        pendingCount++;
        if (stats != null) {
            updateStats();
        }
        box.attempts++;
        if (touch) {
            onSend(box);
        }
        if (base != 0) {
            processQueue(time);
        }
    }

    public final void checkTimeout() {
        // Phase 10006 is undone by onRetry. isActive accepts both phases.
        if (status == 10000) {
            swapState(10006);
            timeoutDelay= 3600000;
        }
    }

    protected abstract void onSend(QueuedItem p0);

    /**
     * Moves the cursor one step toward the tail, wrapping back to the head after the tail or when
     * no cursor is set.
     */
    private void advanceCurrentNode() {
        if (currentNode == null || currentNode.previous == null) {
            currentNode= queueHead;
            if (currentNode != null) {
                currentNode.layoutAfter(null);
            }
        } else {
            LayoutNode node= currentNode.previous;
            node.layoutAfter(currentNode);
            currentNode= node;
        }
    }

    /**
     * Walks from the head to find the predecessor, because links go one way only. It also pulls
     * queueTail back when the tail is removed.
     */
    private void unlinkNode(LayoutNode target) {
        LayoutNode prev;
        if (this.queueHead != target) {
            prev= this.queueHead;
            while (prev != null) {
                if (prev.previous == target) {
                    prev.previous= target.previous;
                    break;
                }
                prev= prev.previous;
            }
            
            Assert.checkQuiet(prev != null);
        } else {
            this.queueHead= target.previous;
            prev= null;
        }
        target.previous= null;
        if (this.queueTail == target) {
            this.queueTail= prev;
        }
    }

    // resends overdue items and fails the node when the oldest one has waited too long
    private void processQueue(int now) {
        if (isRunning()) {
            if (pendingCount != 0) {
                // Example: offset 300 and step 200 give spread 300. An item is then resent 1000
                // after its right edge, and the head fails 3000 after it. With offset 800 these
                // become 1600 and 2400+... more exactly max(3000, 2400) = 3000.
                int spread= Math.max(state.offset, state.step);
                int resendAfter= Math.max(1000, spread*2);
                LayoutNode node= this.queueHead;
                LayoutNode prev= null;
                int nextTime= Integer.MAX_VALUE;
                LayoutNode next;
                for (; node != null; node= next) {
                    QueuedItem box= node.createBox();

                    if (box.attempts <= 0) {
                        Assert.checkQuietWithMessage(false, "{%]YPP" + box);
                    }

                    node.layoutAfter(prev);
                    if (currentNode == prev) {
                        currentNode= node;
                    }
                    int right= node.right();
                    // Wrapped items were already handed back to the owner and are never offered
                    // twice. Only the head's deadline still applies to them.
                    if (!node.wrapped) {
                        int resendTime= right + resendAfter;
                        // Stops at the first item not yet due and assumes later items are not due
                        // sooner.
                        if (now < resendTime) {
                            nextTime= Math.min(resendTime, nextTime);
                            break;
                        }
                        box.maxRetries++;
                        node.wrapped= true;
                        if (stats != null) {
                            stats.timeouts.add(1L);
                        }
                        owner.offer(box);
                    }
                    if (node == this.queueHead) {
                        nextTime= Math.max(3000, spread*3) + right;
                        if (now >= nextTime) {
                            Log2.logAt("" + box +
                                "{%]ZbE" + (now - node.width) +
                                "{%]G5B" + this +
                                "{%]CFU", 12, owner.name);
                            // Fails with 40105 and returns without scheduling retryTask again.
                            this.scheduler.runLater(completion(40105));
                            return;
                        }
                    }
                    next= node.previous;
                    prev= node;
                }
                if (nextTime != Integer.MAX_VALUE) {
                    this.scheduler.postDelayedBy(startTime + nextTime, 100, retryTask);
                }
            } else {
                // With an empty queue, waits until retryDelay. After that the node fails if the
                // owner has many nodes, or waits up to 60000 more for the state to become stable
                // before resetting it.
                if (now < retryDelay) {
                    this.scheduler.postDelayedBy(startTime + retryDelay, 5000, retryTask);
                } else if (owner.hasMany()) {
                    Log2.logAt("" + this + "{%]eLI", 15, owner.name);
                    applyStatus(40125);
                } else if (!state.isStable(0)) {
                    if (now < retryDelay + 60000) {
                        this.scheduler.postDelayed(60000, retryTask);
                    } else {
                        reset();
                    }
                }
            }
        }
    }

    public final boolean isConnected2() {
        boolean ok= true;
        // state must be unset here. This call takes a fresh one from config.
        Assert.checkQuiet(state == null);
        if (!isRunning()) {
            config.setActive(true);
        } else if (owner.isOpen() && config.accepts(this)) {
            swapState(10000);
            state= this.config.takeCache();
            startTime= this.scheduler.currentTime();
            owner.addChild(this);
            scheduleRetry(0);
        } else {
            Log2.logAt("" + this + "{%]uXL", 15, owner.name);
            return false;
        }
        return ok;
    }

    @Override
    protected void onStart() {
        scheduler.cancel(retryTask);
        // Drains every queued item. Items not yet wrapped are offered back to the owner once;
        // removeNode brings both counters back to zero.
        if (state != null) {
            if (pendingCount != 0) {
                if (retryCount == 0) {
                    config.setActive(false);
                }
                Log2.logAt("" + this + 
                    "{%]UBz" + elapsed() +
                    "{%]Wlb" + pendingCount + 
                    "{%]xIV" + retryCount+"{%]Mw6", 15, owner.name);
            }
            while (this.queueHead != null) {
                LayoutNode node= this.queueHead;
                QueuedItem box= node.createBox();
                if (!node.wrapped) {
                    box.maxRetries++;
                    this.owner.offer(box);
                }
                removeNode(box, node);
            }
            if (pendingCount != 0) {
                Assert.checkQuietWithMessage(false, "{%]lX2" + pendingCount);
            }
            if (pendingBytes != 0) {
                Assert.checkQuietWithMessage(
                    false, "{%]hwi" + pendingBytes);
            }
            owner.removeChild(this);
        } else {
            Assert.check(pendingCount == 0);
            Assert.check(pendingBytes == 0);
            Assert.check(queueHead == null);
        }
        super.onStart();
    }

    // derives a new scale from how far the offset moved over the recent samples
    private void updateRtt(int sample) {
        // Waits out ten warm-up calls, then fills all slots with the current offset. After that,
        // slots are overwritten downward from 19 to 0 and wrap, so delta is the change in offset
        // since the last write of the same slot. Slots in rttTimes not yet written count as 0.
        int index= 0;
        int offset= state.offset;

        if (sampleIndex < 0) {
            sampleIndex++;
            if (sampleIndex == 0) {
                for (; index < rttSamples.length; index++) {
                    rttSamples[index]= offset;
                }
            }
        } else {
            int delta= offset - rttSamples[sampleIndex];
            rttSamples[sampleIndex]= offset;
            rttTimes[sampleIndex]= sample;
            sampleIndex--;
            if (sampleIndex < 0) {
                sampleIndex= rttSamples.length - 1;
            }
            if (delta >= 100) {
                int total= 0;
                for (; index < rttTimes.length; index++) {
                    total+= rttTimes[index];
                }
                // 4.294967296E9 is 2^32. For example, delta 100 and total 1000000 give a ratio
                // near 429496.7, which adds 644245 to the current scale. A zero total gives an
                // infinite ratio; the int cast saturates, and the range check rejects the sum.
                double ratio= 4.294967296E9 * delta / total;

                if (ratio > 1.0) {
                    int scale= (int)((ratio * 3.0) / 2.0) + state.scale;
                    if (scale > state.scale && scale < 1800000000) {
                        state.setScale(scale);
                    }
                }
            }
        }
    }

    static void processQueueOf(BufferNode z, int a) {
        z.processQueue(a);
    }

    private void removeNode(QueuedItem box, LayoutNode node) {
        LayoutNode tmp= node;
        // Moves the cursor off the node first, so it never points at an unlinked node.
        if (currentNode == tmp) {
            advanceCurrentNode();
        }
        unlinkNode(tmp);
        tmp.context= null;
        
        // Undoes the accounting done in startAttempt.
        pendingBytes-= tmp.height;
        pendingCount--;
        
        box.attempts--;
        owner.complete(box);
    }

    final void updateTimers() {
        int time;
        int base;
        int margin;

        // Timers are only computed in phase 10000. Every other phase parks them at 3600000.
        if (status == 10000) {
            advanceCurrentNode();
            int now = elapsed();
            if (queueTail == null) {
                time= state.offsetValue();
                base= state.base;
            } else {
                time= queueTail.right();
                base= queueTail.x;
            }
            if (stats != null) {
                stats.runlengthT.record(now - base);
            }
            // Example: time 1200, now 1000, step 100 and valueAt 50 give margin 250, wait 200, and
            // timeoutDelay -50. timeoutDelay can go negative.
            if (now - base < 10000) {
                margin= Math.min(500, state.step * 2 + state.valueAt(owner.priority));
            } else {
                time += 50;
                margin= 0;
            }

            int wait= Math.max(0, time - now);
            timeoutDelay= wait - margin;
            rttBase= state.offset + wait + state.step * 1;

            if (state.isStable(pendingCount)) {
                idleCount++;
            } else {
                idleCount= 0;
            }
        } else {
            idleCount= 0;
            rttBase= 3600000;
            timeoutDelay= 3600000;
        }
    }

    public BufferNode(RateEstimator cache) {
        super(cache.context.getConfig());
        this.owner= cache.context;
        this.config= cache;
    }

    public final void offer(QueuedItem box, int respCode, boolean flag) {
        // Only items sent on this node are accepted. Any other item is only logged.
        LayoutNode node= box.findLink(this);
        if (node == null) {
            Log2.logAt("{%]TIm" + box +
                "{%]ao5" + this, 5, owner.name);
        } else {
            if (flag) {
                // The first response marks this node as the config's responder.
                if (retryCount == 0) {
                    config.onSample(this);
                }
                retryCount++;
                owner.markReady(box, respCode);
            } else {
                owner.offer(box);
            }
            removeNode(box, node);
            // After cancel(), the node fails with 40120 once the last queued item is answered.
            if (status == 10002 && queueTail == null) {
                Log2.logAt("" + this +
                    "{%]TJm", 15, owner.name);
                scheduler.runLater(completion(40120));
            } else {
                int now= elapsed();
                // node.width is still the send time; removeNode does not change it.
                state.update(node.width, respCode, now);
                updateRtt(respCode);
                config.cache= null;
                if (pendingCount == 0) {
                    state.start(now);
                    scheduleRetry(now);
                } else {
                    advanceCurrentNode();
                    processQueue(now);
                }
            }
            if (stats != null) {
                stats.bandwidthEst.record(state.getScale());
                stats.latencyEst.record(state.offset);
                stats.noiseEst.record(state.step);
                stats.runlength.record(state.current);
                stats.doneBytes.add(respCode);
                updateStats();
            }
        }
    }

    private void appendNode(LayoutNode n) {
        Assert.check(n.previous == null);

        if (this.queueTail == null) {
            this.queueTail= n;
            this.queueHead= n;
        } else {
            this.queueTail.previous= n;
            this.queueTail= n;
        }
    }

    private void scheduleRetry(int extra) {
        if (!isStopped()) {
            // Measured from startTime. With the default 20000, valueAt 100, offset 500, config
            // size 3 and extra 0, the task runs at elapsed time 19403.
            retryDelay= initialDelay() - state.valueAt(owner.priority) - 
                state.offset + config.size() + extra;
            this.scheduler.postDelayedBy(startTime + retryDelay, 5000,
                retryTask);
        }
    }

    final boolean canTake(QueuedItem box) {
        // Rejects an item that is already queued on this node.
        return isActive() && box.findLink(this) == null;
    }

    final void restartIfIdle() {
        if (pendingCount == 0 && isRunning()) {
            scheduleRetry(elapsed());
        }
    }

    static int elapsedOf(BufferNode z) {
        return z.elapsed();
    }

    private int elapsed() {
        // Truncated to int, so it wraps after 2^31 scheduler time units.
        return (int)(scheduler.currentTime() - startTime);
    }

    @Override
    public abstract String toString();

    private void updateStats() {
        stats.pendingBytes.record(pendingBytes);
        Assert.checkQuiet(pendingCount >= 0);
        if (status == 10002) {
            // While draining, the count is stored as -1 - pendingCount, so 0 pending gives -1,
            // never a normal non-negative count.
            stats.pendingItems.record(-1 - pendingCount);
        } else {
            stats.pendingItems.record(pendingCount);
        }
        stats.singlets.record(strikeCount);
    }

    protected final void attach(ScopedSession parent) {
        if (stats == null) {
            stats= new StatisticsSet(parent);
        }
    }

    public final void cancel() {
        if (isRunning()) {
            owner.cachedChildren= null;
            // An empty queue fails at once. Otherwise phase 10002 lets the queued items finish in
            // offer().
            if (queueTail == null) {
                applyStatus(40120);
            } else {
                swapState(10002);
            }
            timeoutDelay= 3600000;
        }
    }

    public final boolean isActive() {
        return status == 10000 || status == 10006;
    }

    public final Timeline getQueue() {
        if (!isConnected2()) {
            applyStatus(40125);
        }
        return state;
    }

    private void reset() {
        // Also restarts the warm-up in updateRtt.
        config.accumulate(state);
        state= config.takeCache();
        sampleIndex= -10;
        started= false;
    }

    final int computeDelay(int a) {
        int delay = state.valueAt(a) + 1;
        rttBase+= delay;
        return delay;
    }

    final int delayFor(int size) {
        return rttBase + state.valueAt(size);
    }

    public final void onRetry() {
        if (status == 10006) {
            swapState(10000);
            owner.cancelTimer();
        }
    }

    protected int initialDelay() {
        return 20000;
    }

    public final void offer(QueuedItem node) {
        // The item's weight is passed as the response code.
        offer(node, node.getWeight(), true);
    }
}
