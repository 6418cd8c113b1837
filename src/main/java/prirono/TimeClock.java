package prirono;

/**
 * A named clock that reports how much time passed since its previous report (or its creation).
 * A ClockListener makes a report a task.
 */
public final class TimeClock {
    private final String name;
    private final Clock source;
    private long last;

    TimeClock(String name, Clock source) {
        this.name = name;
        this.source = source;
        this.last = source.currentTime();
    }

    /**
     * Logs the time elapsed since the last report, in ms, and starts the next interval.
     */
    private void reportElapsed() {
        long now = source.currentTime();
        Log2.log((Object) (name + ": " + (now - last) + " ms"), 15, "time");
        last = now;
    }

    static void reportElapsedFor(TimeClock clock) {
        clock.reportElapsed();
    }
}
