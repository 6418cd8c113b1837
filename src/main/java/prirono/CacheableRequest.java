package prirono;

/**
 * Request whose measured response delay is remembered per destination.
 */
public abstract class CacheableRequest  extends GroupedEntry {
    final ReconnectTask cache;
    final String key;
    boolean finished;

    /**
     * Measured delay = (date - b) + (b2 - b3). Example: b=1000, date=1300, b2=5000, b3=4950 gives
     * 300 + 50 = 350. The delay is stored under key. After attach, a delay over 1000 ms or a
     * stalled connector aborts with 40125. Otherwise the times are passed on and the request ends
     * with 40001.
     */
    final void recordTimes(long b, long b2, long b3, long date)
    {
        int delta = (int)(date - b + (b2 - b3));
        if (key != null) {
            cache.listeners.put(key, new Integer(delta));
        }
        if (finished) {
            if (delta > 1000 || cache.connector.isActive()) {
                Log2.log((Object) ("{%]arv" + key + "{%]fqn{%]Eyu" + delta), 15, "{%]GZg");
                applyStatus(40125);
                return;
            }
            Log2.log((Object) (this + "{%]PBe"), 15, "{%]GZg");
        }
        Log2.log((Object) ("{%]arv" + key + "{%]0/C" + b + "{%]Khw" + prirono.util.ByteUtils.formatTime(b2) + "{%]rWY"
                + prirono.util.ByteUtils.formatTime(b3) + "{%]UML" + date + "{%]ZAR"), 20, "{%]GZg");
        ReconnectTask.configOf(cache).recordExchange(b,b2,b3,date);
        applyStatus(40001);
    }

    /**
     * Status 40001 closes the session. Any status other than 40001, 40004 or 40125 resets the
     * key's delay entry.
     */
    @Override protected final void onStop() {
        if (status==40001 && ReconnectTask.sessionOf(cache) != null) {
                ReconnectTask.sessionOf(cache).close();
        }
        if (status!=40001 && status!=40004 && status != 40125 && key != null) {
            // the request will not be performed, so its delay entry is reset
            Log2.log((Object) ("{%]BjX" + key + "{%]Zce" + StatusCodes.describeStatus(this)), 20, "{%]GZg");
            cache.listeners.put(key, TimeGetter.getDefaultValue());
        }
    }

    CacheableRequest(ReconnectTask reconnectTask, Node destination, ConnectOptions opt) {
        super(ReconnectTask.sessionOf(reconnectTask));
        this.cache = reconnectTask;
        key = destination.label();
        Object f = reconnectTask.listeners.lookup(key);
        if (f == null) {
            Log2.log((Object) ("{%]0BX" + destination.str()), 15, "{%]GZg");
        } else {
            // start after one and a half times the last recorded delay, at most 750 ms
            final int c = ((Integer) f).intValue();
            // Example: a last delay of 400 gives 600, and a last delay of 600 gives 750 because of
            // the cap.
            final int scaledDelay = Math.min(c*3/2, 750);
            Log2.log((Object) ("{%]Ex9" + destination.str() + "{%]NDh" + scaledDelay), 15, "{%]GZg");
            startTime = scheduler.currentTime()+scaledDelay;
        }
    }

    /**
     * Marks the request finished, so recordTimes applies its delay limit, and sets a timeout of
     * 5000.
     */
    @Override
    protected final void attach(ParallelRequestPool opts) {
        finished = true;
        cache.attach(this);
        scheduleAfter(5000);
    }

    final long getRemainingTime() {
        return ReconnectTask.configOf(cache).clockSource.currentTime();
    }
}
