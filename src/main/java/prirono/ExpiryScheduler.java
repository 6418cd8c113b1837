package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;

/**
 * Spreads the deadlines of queued packets according to their weights and
 * hands them to the clock when they are due.
 */
public final class ExpiryScheduler {
    private int interval;
    int delay;
    private Timeline tuner;
    int limit;
    boolean dirty;
    int cursor;
     AbstractScheduler clock;
     CircularBuffer queue;
    private Runnable wakeup;
    private boolean reentrant;

    /**
     * Rates are fixed point: time per weight unit times 2^32. Deadlines are laid out backwards
     * from the last packet, each one step of rate*weight earlier. Packets already due get endTime
     * 0. An empty queue sets interval to the 1800000000 cap.
     */
    private void recompute(long now) {
        long t2 = now + delay;
        int i = queue.size();
        if (i == 0) {
            this.interval = 1800000000;
            return;
        }
        if (!validate()) {
            queue.contains(TimedPacket.ORDER);
        }
        int weights=0;
        for (int p=0; p<i; p++) {
            weights += ((TimedPacket) queue.getAt(p)).getWeight();
        }
        // The floor for the rate is the tuner rate plus a quarter. Example: 1000 gives 1250.
        int rate0 = withHeadroom(tuner.scale);
        final TimedPacket first = (TimedPacket) queue.first();
        final TimedPacket last = (TimedPacket) queue.last();

        long t = last.startTime;
        int rate = computeRate(first.startTime, weights, last.startTime);
        if (rate < rate0) {
            rate = rate0;
        }
        // walk back from the last packet and space the deadlines by weight
        for (int p=i-1; p >= 0; p--) {
            final TimedPacket wb = (TimedPacket) queue.getAt(p);


            if (wb.startTime <= now) {
                wb.endTime = 0;
                wb.onTick(0);
                continue;
            }
            int rate2;
            if (t > wb.startTime) {
                t = wb.startTime;
                if (rate != rate0) {
                    rate2 = (computeRate(now, weights, wb.startTime));
                    if (rate2 < rate) {
                        rate = Math.max(rate2, rate0);
                    }
                }
            }
            final int weight = wb.getWeight();

            // Example: rate 2^31, half a time unit per weight, and weight 4 moves t back by 2.
            t -= (long) rate * weight >>> 32;
            wb.endTime = t;
            wb.onTick(t-t2);
            weights -= weight;
        }
        this.interval = rate;
    }

    QueuedItem removeFirst() {
        TimedPacket wb = null;
        if (!queue.isEmpty()) {
            wb = (TimedPacket) queue.pollFirst();
            wb.flagged = false;
            wb.onTick(0);
        }
        return wb;
    }

    /**
     * Acts only when the clock is ready and pendingSize is negative. Packets whose endTime falls
     * within delay of now go to the clock until pendingSize reaches 0. Otherwise a wakeup is
     * scheduled delay before the first remaining deadline.
     */
    private void expire() {
        if (!clock.isReady() || queue.isEmpty()){
            return;
        }
        int free = clock.pendingSize();
         if (free < 0) {
            long currentTime = clock.getTimeSource().currentTime();
            update(currentTime);
            long checkTime = currentTime + delay;
            while (true) {
                TimedPacket wb = (TimedPacket) queue.first();
                if (wb.endTime > checkTime) {
                    clock.getTimeSource().postDelayedBy(wb.endTime-delay, 1, wakeup);
                    break;
                }
                queue.pollFirst();
                wb.flagged = false;
                wb.onTick(0);
                clock.offer(wb);
                if (++free >= 0 || queue.isEmpty()) {
                    break;
                }
            }
            // Here limit can only shrink, down to queue size + 1.
            limit = Math.min(limit, queue.size()+1);
        }
    }

    /**
     * Removes and returns the last item. It returns null when the queue is empty.
     */
    QueuedItem removeLast() {
        final TimedPacket item;
        if (queue.isEmpty()) {
            item = null;
        } else {
            item = (TimedPacket) queue.removeLast();
            item.flagged = false;
        }
        return item;
    }

    private static int withHeadroom(int i) {
        return i / 4 + i;
    }
    /**
     * Example: delta 1 and weights 4 give 2^30. Results above 1800000000 are capped. weights must
     * be nonzero, or the division throws ArithmeticException.
     */
    private static int computeRate(long now, int weights, long t) {
        long delta = t - now;
        // time per weight unit as a fraction of (1 << 32)
        long res = (delta << 32)/weights;
        return res > 1800000000L ? 1800000000 : (int)res ;
    }

    void flush() {
        // The saved flag is restored afterwards, so a nested call leaves reentrant as it found it.
        final boolean stored = reentrant;
        reentrant = true;
        expire();
        reentrant = stored;
    }

    void clear() {
        clock.getTimeSource().cancel(wakeup);
        while (!queue.isEmpty()) {
            TimedPacket item = (TimedPacket) queue.pollFirst();
            item.flagged = false;
            item.reset();
        }
    }

    private void update(long currentTime) {
        if (dirty) {
            recompute(currentTime);
            // Recomputes only when dirty, then sets cursor back to limit.
            cursor = limit;
        }
    }

    private boolean validate() {
        for (Cursor i = queue.iterator(); i.hasNext();) {
            TimedPacket wb = (TimedPacket) i.next();
        }
        return true;
    }
}
