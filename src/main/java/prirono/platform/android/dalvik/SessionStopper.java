/*
 * Runs when the DalvikClient's socket closes. It shuts down the channel manager and then enqueues
 * a null Problem2 on it; the cast selects the Problem2 overload of enqueue.
 */
package prirono.platform.android.dalvik;

import prirono.ChannelManager;
import prirono.Problem2;

public class SessionStopper implements Runnable
{
    final DalvikClient owner;
    private final ChannelManager session;

    SessionStopper(DalvikClient owner, ChannelManager session)
    {
        this.owner = owner;
        this.session = session;
    }

    public void run()
    {
        session.shutdown();
        session.enqueue((Problem2)null);
    }
}
