package prirono;

/**
 * A time source that reads the process clock and keeps no wall clock of its own: currentTime2
 * stays at the time it was made.
 */
public final class SystemClock2 implements TimeSource {
    private final long fixed = System.currentTimeMillis();

    SystemClock2() {
    }

    @Override
    public long currentTime() {
        return Time.currentTime();
    }

    @Override
    public long currentTime2() {
        return fixed;
    }

    @Override
    public boolean isAdvancing() {
        return false;
    }
}
