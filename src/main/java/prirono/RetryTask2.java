/*
 * Tries to post the manager's poll task and, only when that post is accepted, logs and reconnects
 * the manager.
 */
package prirono;

public class RetryTask2 implements Runnable
{
    final ReconnectManager manager;

    @Override
    public void run()
    {
        if (ReconnectManager.tryPost(manager, ReconnectManager.getPollTask(manager)))
        {
            Log2.logAt(
                (Object)"{%]98X", 15, "{%]Zl8");

            ReconnectManager.reconnect(manager);
        }
    }

    RetryTask2(ReconnectManager manager)
    {
        this.manager = manager;
    }
}
