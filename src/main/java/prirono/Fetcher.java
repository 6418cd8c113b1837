package prirono;

import java.util.HashMap;
import java.util.Map;

/**
 * Source that fetch tasks pull frames from. The frames fetched so far are kept by key in frames,
 * which is shared between tasks and only touched while holding lock.
 */
public abstract class Fetcher implements FrameSource
{
    /** Switch for the trace log of the tasks that use this fetcher. */
    public static final class Trace
    {
        public volatile boolean enabled;
    }

    public final Trace trace = new Trace();
    public final Object lock = new Object();
    public final Map<Object, CachedFrame> frames = new HashMap<Object, CachedFrame>();
}
