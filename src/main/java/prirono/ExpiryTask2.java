/*
 * Ends a sequence range. If the owner's lowest value has reached the threshold, the target queue
 * is shut down. Otherwise, unless the range is already finished, the counter advances to the next
 * sequence, which is asserted to reach the threshold, the state is marked finished and cleanup
 * runs.
 */
package prirono;

public class ExpiryTask2 implements Runnable {
    final ResponseConsumer owner;
    private final long threshold;
    private final TaskQueue2 target;

    @Override
    public void run() {
        boolean ok = true;
        if (this.owner.owner.state.lowest >= this.threshold) {
            this.target.shutdown();
        } else if (!this.owner.owner.state.finished) {
            long next = this.owner.owner.nextSequence();
            Log2.log((Object)("{%]JF7" + next + "{%]XoD" + this.threshold + "{%]H9A" + this.owner.owner.state.lowest), 15, "{%]24m");
            this.owner.owner.counter = next;
            // The assertion fails only when the new counter is below the threshold.
            Assert.check(this.owner.owner.counter < this.threshold ? false : ok);
            synchronized(this.owner.owner.lock) {
                RangeInfo st = this.owner.owner.state;
                // RangeInfo is replaced under the lock with a copy marked finished, rather than
                // being changed in place.
                this.owner.owner.state = new RangeInfo(st.config, st.lowest, st.highest, st.base, st.ready, true);
            }

            this.owner.owner.cleanupTask.run();
        }

    }

    ExpiryTask2(ResponseConsumer owner, long threshold, TaskQueue2 target) {
        this.owner = owner;
        this.threshold = threshold;
        this.target = target;
    }
}
