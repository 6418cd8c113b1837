/*
 * A timed task that, when ready, opens a tunnel through the factory, counts the attempt, attaches
 * the tunnel and starts it with a 60000 timeout and the tick runnable. Listeners are handed every
 * queued item before they are added to the writer buffer, so late listeners see what came earlier.
 * Helpers such as ConnectionPump2 and StatusLogTask read and change phase, attempts, stopped,
 * queue, writer and the status through the static accessors. A StatusLogTask is registered as a
 * listener during construction.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectSet;

public final class StreamSession extends AbstractTimedTask implements Session2
{
    private BaseTunnel timer;
    private int phase;
    private int attempts;
    private boolean stopped;

    /**
     * Holds the listeners added through addListener.
     */
    private final CircularBuffer writer = new CircularBuffer();
    /**
     * Items replayed to each new listener in addListener.
     */
    private final ObjectSet queue = new ObjectSet();
    /**
     * A single pump instance passed to every tunnel the factory opens.
     */
    private final Runnable tick = new ConnectionPump2(this);

    private final ConnectionFactory factory;
    private final String name;
    private final ChannelRegistry listener;

    static boolean isStopped(final StreamSession session)
    {
        return session.stopped;
    }

    static int getAttempts(final StreamSession session)
    {
        return session.attempts;
    }

    StreamSession(final Connection2 scheduler, final ConnectionFactory factory, final String name,
            final ChannelRegistry listener)
    {
        super(scheduler);
        this.factory = factory;
        this.name = name;
        this.listener = listener;
        // Goes through the overriding addListener. Field initializers have already run, so queue
        // exists and is empty, and nothing is replayed.
        addListener(new StatusLogTask(this));
    }

    static String nameOf(final StreamSession session)
    {
        return session.name;
    }

    @Override
    public void addListener(final ObjectSink con)
    {
        // A new listener first gets every item already queued, then is handed to writer.add.
        final Cursor cursor = queue.iterator6();
        while (cursor.hasNext())
            con.accept(cursor.next());
        writer.add(con);
    }

    static int statusOf(final StreamSession session)
    {
        return session.status;
    }

    @Override
    protected void onReady()
    {
        // Incremented on every onReady call, so each open is counted; setAttempts lets helpers
        // reset the count.
        attempts++;
        // Each onReady call replaces timer with the newly opened tunnel.
        timer = factory.open(scheduler, name, tick);
        // The cast requires the factory's tunnel to also be a TaskQueue2, or ClassCastException is
        // thrown.
        attach((TaskQueue2) timer);
        timer.setTimeout(60000);
        timer.start();
    }

    static BaseTunnel getTimer(final StreamSession session)
    {
        return session.timer;
    }

    static boolean checkStatus(final StreamSession session, final int code)
    {
        return session.applyStatus(code);
    }

    static void setStopped(final StreamSession session, final boolean stopped)
    {
        session.stopped = stopped;
    }

    static void setPhase(final StreamSession session, final int phase)
    {
        session.phase = phase;
    }

    private static final boolean isProxyEnabled()
    {
        // isAvailable reports ProxyAwareSession.isDebugEnabled through this helper and nothing
        // else.
        return ProxyAwareSession.isDebugEnabled();
    }

    static boolean isAvailable()
    {
        return StreamSession.isProxyEnabled();
    }

    static int getPhase(final StreamSession session)
    {
        return session.phase;
    }

    static ChannelRegistry getListener(final StreamSession session)
    {
        return session.listener;
    }

    static void setAttempts(final StreamSession session, final int attempts)
    {
        session.attempts = attempts;
    }

    static ObjectSet getQueue(final StreamSession session)
    {
        return session.queue;
    }

    @Override
    public String getName()
    {
        return name;
    }

    static CircularBuffer getWriter(final StreamSession session)
    {
        return session.writer;
    }
}
