package prirono;

/**
 * The dispatcher of a ParallelRequestPool: once its connection job is up, the pool schedules its
 * requests; when the job fails, the pool finishes with the worst status its slots reported.
 */
final class PoolRequestTask extends RequestTask {
    private final ParallelRequestPool pool;

    PoolRequestTask(ParallelRequestPool pool, Connection2 scheduler, LongPair policy, Object key, String name) {
        super(scheduler, policy, key, name);
        this.pool = pool;
    }

    @Override
    protected void onStart2() {
        ParallelRequestPool.schedule(pool);
    }

    @Override
    protected void onFinish() {
        ParallelRequestPool.applyStatus(pool, ParallelRequestPool.getWorstStatus(pool));
    }
}
