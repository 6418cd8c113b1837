/*
 * Runnable that makes a BufferNode process its queue, passing the node's current elapsed value.
 */
package prirono;

public class RetryTask
  implements Runnable
{
    final BufferNode owner;

    RetryTask(BufferNode owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        BufferNode.processQueueOf(this.owner, BufferNode.elapsedOf(this.owner));
    }
}
