package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectCollection;

/**
 * Final public forwarders to ListenerBase. complete maps to finish, and release needs a Subtask or
 * the cast throws.
 */
public class TypedListenerBase extends ListenerBase implements Completable
{
    public final void detach(Subtask runnable)
    {
        super.detach(runnable);
    }
    
    public final boolean removeAction(Runnable r)
    {
        return super.removeAction(r);
    }
    
    public final boolean release(Task wrapper)
    {
        return super.releaseSubtask((Subtask)wrapper);
    }
    
    public final void onClose(Task closer)
    {
        super.onClose(closer);
    }
    
    public final Runnable completion(int event)
    {
        return super.completion(event);
    }
    
    public final boolean complete(int event)
    {
        return super.finish(event);
    }
    
    public final boolean close(Task closeRequest)
    {
        return super.close(closeRequest);
    }
    
    public final boolean attachSubtask(Subtask runnable)
    {
        return super.attachSubtask(runnable);
    }
    
    /**
     * Completes every listener in order. Each element must be a Completable.
     */
    public static void completeAll(ObjectCollection listeners, int event)
    {
        Cursor i = listeners.iterator();
        while (i.hasNext())
        {
            Completable f = (Completable)i.next();
            f.complete(event);
        }
    }

}
