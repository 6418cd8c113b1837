/*
 * Platform for standard JVMs, built on java.lang.management. The static initializer checks once
 * whether a usable MemoryMXBean exists, and the heap and description methods then use it or fall
 * back. Time comes from System.nanoTime relative to a start offset, as in d. Host info is a full
 * dump of every live thread, built by formatThreads and formatThreadInfo, which use
 * formatStackTrace for the frames.
 */
package prirono.codec;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.List;

import prirono.Log2;

public class e extends DefaultPlatform{
    /**
     * Null when the platform provides no memory bean or does not support non-heap usage; every
     * reader checks for null first.
     */
    private final static MemoryMXBean memoryBean;
    /**
     * Loaded only when memoryBean is usable; otherwise null.
     */
    private final static List gcBeans;

    /**
     * Either 0 or the nanoTime value at construction; see the constructor.
     */
    private long startNanos;
    /**
     * The elapsed nanoseconds from the last getTimeMillis call, shown by getTimeSource.
     */
    private long elapsedNanos;

    @Override
    public final long getTimeMillis() {
        long now = System.nanoTime() - startNanos;
        elapsedNanos = now;
        return now / 1000000L;
    }

    private static String formatThreads(ThreadInfo[] ti) {
        StringBuffer buf = new StringBuffer();
        // getThreadInfo returns null entries for threads that have ended, so these are skipped
        // instead of failing.
        for (int i = 0; i < ti.length; i++) { if (ti[i] != null) buf.append(formatThreadInfo(ti[i])); }
        return buf.toString();
    }

    public static String formatStackTrace(StackTraceElement[] st) {
        StringBuffer b = new StringBuffer(64 * st.length);
        for (int i = 0; i < st.length; i++) {
            b.append(" at ").append(st[i]).append('\n');
        }
        return b.toString();
    }

    static {
        // This probe runs once per class load; the result decides whether the memory methods can
        // use the bean.
        MemoryMXBean tb =  ManagementFactory.getMemoryMXBean();
        if (tb == null) Log2.log((Object) "{%]sLy", 5, "{%]0QN");
        else {
            try {
                // A test call only: if non-heap usage is unsupported, the bean is dropped
                // entirely, so getPlatformDescription never calls it later.
                tb.getNonHeapMemoryUsage();
            } catch (UnsupportedOperationException e) {
                Log2.log((Object) "{%]VBO", 5, "{%]0QN");
                tb = null;
            }
        }

        memoryBean = tb;
        // The garbage-collector beans are fetched only after the memory bean has passed the probe.
        gcBeans = memoryBean != null ? ManagementFactory.getGarbageCollectorMXBeans() : null;
    }

    @Override
    public final String getExtraInfo() {
        RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
        // The JVM's startup arguments as a list string, e.g. "[-Xmx512m]".
        return String.valueOf(rt.getInputArguments());
    }

    @Override
    public final String getPlatformDescription() {
        // Without a memory bean this is exactly the base description; otherwise heap usage,
        // non-heap usage and the pending finalization count are appended.
        return memoryBean == null ? super.getPlatformDescription() :
                super.getPlatformDescription() + ". Heap: " + memoryBean.getHeapMemoryUsage() + ". NonHeap: " + memoryBean.getNonHeapMemoryUsage() + ". Finalize Count: " + memoryBean.getObjectPendingFinalizationCount();
    }

    public static String formatThreadInfo(ThreadInfo ti) {
        StringBuffer buf = new StringBuffer();
        buf.append("Thread: ").append(ti.getThreadName()).append('(').append(ti.getThreadId()).append(")\n");
        // For a thread that is not waiting, the lock name and owner name are null and are printed
        // as "null".
        buf.append(" Waiting for: ").append(ti.getLockName()).append(" owned by ").append(ti.getLockOwnerName()).append('(').append(ti.getLockOwnerId()).append(")\n");
        buf.append(" State: ").append(ti.getThreadState()).append('\n');
        buf.append(" Stacktrace:\n").append(formatStackTrace(ti.getStackTrace())).append('\n');
        return buf.toString();
    }

    @Override
    public final long getHeapUsed() {
        // Stays -1 when there is no bean, no usage object, or a used value that is not positive,
        // so 0 is also reported as unknown.
        long num = -1;
        if (memoryBean != null) {
            MemoryUsage ms = memoryBean.getHeapMemoryUsage();
            if (ms != null) {
                long tmp = ms.getUsed();
                if (tmp > 0) num = tmp;
            }
        }
        return num;
    }

    public e() {
        long now = System.nanoTime();

        // Only subtract the start time when nanoTime is already at or past 2^60 (0x1000000000000000l), i.e. getting
        // close to overflow.
        startNanos = now < (0x1000000000000000l) ? 0 : now;

    }

    @Override
    public final String getHostInfo() {
        ThreadMXBean t = ManagementFactory.getThreadMXBean();
        // Integer.MAX_VALUE as depth asks for complete stacks of every thread, which can make the
        // text large.
        ThreadInfo[] ti = t.getThreadInfo(t.getAllThreadIds(), Integer.MAX_VALUE);
        return formatThreads(ti);
    }

    @Override
    public final String dumpThread(Thread t) {
        StackTraceElement[] st = t.getStackTrace();
        StringBuffer b = new StringBuffer();
        b.append("Stacktrace for thread: ").append(t.getName()).append('(').append(t.getId()).append(
                ") in state ").append(t.getState());
        b.append(" with (Java) priority ").append(t.getPriority()).append('\n');
        b.append(formatStackTrace(st));
        return b.toString();
    }

    @Override
    public final String getTimeSource() {
        // Same format as d: the last recorded elapsed time beside a fresh reading.
        return "System.nanoTime(last=" + elapsedNanos + ",now=" + (System.nanoTime() - startNanos)+ ")";
    }

}
