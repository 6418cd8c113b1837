/*
 * Runnable that resets the slots of its owning ParallelRequestPool each time it runs.
 */
package prirono;

public class FlushTask10 implements Runnable {
    final ParallelRequestPool owner;

    @Override
    public void run() {
        ParallelRequestPool.resetSlots(owner);
    }

    FlushTask10(ParallelRequestPool pool) {
        owner = pool;
    }
}
