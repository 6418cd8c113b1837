/*
 * While the owning stream's loop has not finished, logs the loop and reschedules the stream's
 * timeout action on the loop's config. The delay is the stream's deadline plus 2000. A finished
 * loop makes the task a no-op.
 */
package prirono;

public class ReconnectTask9 implements Runnable
    {
    @Override
    public void run()
        {
        if (!StreamHandle.getLoop(owner).isFinished())
            {
            Log2.log((Object)("{%]0IF"+StreamHandle.getLoop(owner)),15);
            StreamHandle.getLoop(owner).getConfig().postDelayedBy(StreamHandle.getDeadline(owner)+2000L,0,StreamHandle.getTimeoutAction(owner));
            }
        }
    ReconnectTask9(StreamHandle owner) {this.owner=owner;}
    final StreamHandle owner;
    }
