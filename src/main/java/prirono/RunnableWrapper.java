/*
 * Defers a Runnable: running the wrapper only submits the task to the owner Connection2, which
 * then runs it.
 */
package prirono;

public class RunnableWrapper implements PendingTask
{ private final Runnable task;

    final Connection2 owner;

    RunnableWrapper(Connection2 owner,Runnable task)
    { this.owner=owner;
        this.task=task;
    }

    @Override
    public void run()
    { owner.submit(task);
    }
}
