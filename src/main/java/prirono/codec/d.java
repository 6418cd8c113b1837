/*
 * Platform used on Android. Time is measured with System.nanoTime, relative to a start offset set
 * in the constructor, and thread dumps are built from Thread.getStackTrace. Extra info, host info
 * and the description are overridden to null or "", and heap usage to -1.
 */
package prirono.codec;

public final class d extends DefaultPlatform {
    /**
     * The elapsed nanoseconds computed by the most recent getTimeMillis call; 0 until the first
     * call. getTimeSource reports it.
     */
    private long lastElapsed;
    private long startNanos;

    @Override
    public long getTimeMillis() {

        // Example: with startNanos 0 and nanoTime 5,000,000,000, now is 5,000,000,000 and the
        // method returns 5000.
        long now = System.nanoTime() - startNanos;

        lastElapsed = now;
        return now / 1000000L;

    }

    @Override
    public String getTimeSource() {
        // Shows the elapsed time recorded by the last getTimeMillis next to a fresh reading, so
        // any gap between the two is visible.
        return "System.nanoTime(last=" + lastElapsed + ",now=" + (System.nanoTime() - startNanos) + ")";
    }

    public static String formatStackTrace(StackTraceElement[] st) {
        // Starts with about 64 characters per frame so the buffer seldom has to grow; an empty
        // array gives "".
        StringBuffer b = new StringBuffer(64 * st.length);
        for (int i = 0; i < st.length; i++) {
            b.append(" at ").append(st[i]);
            b.append('\n');
        }
        return b.toString();
    }

    @Override
    public String dumpThread(Thread t) {
        StackTraceElement[] st = t.getStackTrace();
        StringBuffer b = new StringBuffer();
        // The header holds name, id, state and priority; the frame lines come from
        // formatStackTrace below.
        b.append("Stacktrace for thread: ").append(t.getName()).append('(').append(t.getId()).append(
                ") in state ").append(t.getState());
        b.append(" with (Java) priority ").append(t.getPriority()).append('\n');
        b.append(formatStackTrace(st));
        return b.toString();
    }

    public d() {
        long now = System.nanoTime();

        // Only subtract the start time when nanoTime is already at or past 2^60 (0x1000000000000000l), i.e. getting
        // close to overflow.
        startNanos = now < (0x1000000000000000l) ? 0 : now;

    }

    @Override
    public String getExtraInfo() { return null; }

    @Override
    public String getPlatformDescription() {return "";}

    @Override
    public long getHeapUsed() { return -1; }

    @Override
    public String getHostInfo() { return null; }

}
