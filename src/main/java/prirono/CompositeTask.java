package prirono;

import java.util.ArrayList;

/**
 * A service made of child tasks. The children are shut down when it finishes; a callback set on
 * it runs then.
 */
public abstract class CompositeTask extends Service2 {
    private final ArrayList<Task> children = new ArrayList<Task>();

    protected CompositeTask(Connection2 executor) {
        super(executor);
    }

    /**
     * Adds a child; one added after this finished is shut down at once.
     */
    protected final boolean addChild(Task child) {
        if (isDone()) {
            child.shutdown();
            return false;
        }
        return children.add(child);
    }

    protected final boolean finish(int code) {
        return applyStatus(code);
    }

    protected final void schedule(long delay, Runnable task) {
        postDelayed(delay, task);
    }

    public final boolean setCallback(Runnable callback) {
        return enqueue(callback);
    }

    @Override
    protected void onIdle() {
        Task[] all = children.toArray(new Task[children.size()]);
        children.clear();
        for (int i = 0; i < all.length; i++) {
            all[i].shutdown();
        }
    }
}
