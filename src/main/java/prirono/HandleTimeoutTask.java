package prirono;

/**
 * The timeout of a StreamHandle: its transfer has taken too long and fails with 40105. The
 * handle's ready action then takes it out of its work queue.
 */
public class HandleTimeoutTask implements Runnable
{
    final StreamHandle owner;

    HandleTimeoutTask(StreamHandle owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        Log2.log((Object)("Timeout of " + StreamHandle.getLoop(owner)), 15);
        StreamHandle.getLoop(owner).fail(40105);
    }
}
