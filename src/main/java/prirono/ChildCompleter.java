/*
 * Runnable that, when run, removes its callback from the owner's done-callbacks, if that
 * collection exists, and then releases itself from the owner. Two instances are equal when they
 * hold the same task and the same owner by identity, and the hash is taken from the task once at
 * construction.
 */
package prirono;

public final class ChildCompleter implements Runnable, Marker3 { 
    private PendingListenerBase getOwner() {
	return owner;
    }

    public String toString() {
	return "ChildCompleter";
    }

    public boolean equals(Object object) {
	boolean bool = false;
	if (object instanceof ChildCompleter) {
	    ChildCompleter other = (ChildCompleter) object;
	    if (task == other.task && getOwner() == other.getOwner())
		bool = true;
	}
	return bool;
    }

    public void run() {
	if (PendingListenerBase.getDoneCallbacks(owner) != null
		&& !PendingListenerBase.getDoneCallbacks(owner).remove(callback))
	    Assert.checkQuietWithMessage(false, "{%]MFs" + callback);
	owner.release((Object) this);
    }

    final PendingListenerBase owner;
    Finishable task;
    Runnable callback;
    int hash;

    public ChildCompleter(PendingListenerBase listener, Finishable task,
	    Runnable callback) {
	owner = listener;
	this.task = task;
	this.callback = callback;
	// The hash depends only on the task, which agrees with equals, since equal instances share the
	// task.
	hash = task.hashCode();
    }

    public int hashCode() {
	return hash;
    }
}
