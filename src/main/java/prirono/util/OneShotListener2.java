package prirono.util;

import prirono.MonitorLock;
import prirono.PendingTask;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.ObjectSet;

/**
    Implements a collection of listeners which can be fired.
    Firing runs all registered listeners. In one-shot mode the list
    of listeners is then discarded, and any listener added afterwards
    is run at once in the calling thread.
*/
public final class OneShotListener2 extends MonitorLock implements PendingTask
{
	/**
	    Runs all registered listeners outside the lock.
	*/
	public void fire ()
	{
		CircularBuffer toRun;
		synchronized (this)
		{
			// A null set means a one-shot instance has already fired, so later fires do nothing.
			if (listeners == null)
				return;
			// Listeners are copied under the lock and run after it is released. They may then add
			// or remove listeners while firing, and the copy is unaffected.
			toRun = new CircularBuffer (listeners.toArray(), false);
			// Setting listeners to null is what marks a one-shot instance as fired for add, remove
			// and toString.
			if (oneShot)
				listeners = null;
		}
		Notifier.runAll (toRun);
	}

	/**
	    Creates an instance which fires multible times,
	    i.e. reuses the same instance for several sessions.
	*/
	public OneShotListener2 ()
	{
		this (false);
	}

	/**
	    Creates a new instance which can be used to trigger several
	    listeners with a single call. If oneShot is true, listeners
	    added after firing are run immediately.
	*/
	public OneShotListener2 (boolean oneShot)
	{
		this.oneShot = oneShot;
	}

	/**
	    Adds a listener to this class. Once a one-shot instance has fired,
	    new listeners are run immediately in the calling thread.
	*/
	public void add (PendingTask newTask)
	{
		synchronized (this)
		{
			// A null set exists only in one-shot mode after firing. Otherwise the listener is
			// stored and runs on the next fire.
			if (!oneShot || listeners != null)
			{
				listeners.add (newTask);
				return;
			}
		}
		// This runs outside the lock, so the listener may call back into this instance.
		newTask.run();
	}

	/**
	    Returns a ListenerView of this instance for the given task.
	*/
	public PendingTask handle (PendingTask remObj)
	{
		return new ListenerView (this, remObj);
	}

	/**
	    Adds the given listener to this instance and returns
	    its handle.
	    @see #handle
	*/
	public PendingTask subscribe (PendingTask listener)
	{
		add (listener);
		return handle (listener);
	}

	/**
	    Removes a task from this instance.
	    @see #handle
	    @see #subscribe
	*/
	public void remove (PendingTask task)
	{
		synchronized (this)
		{
			// After a one-shot fire, removal does nothing, since no listener set is left.
			if (listeners != null)
				listeners.remove (task);
		}
	}

	/**
	    Returns a String representation.
	*/
	@Override
	public String toString ()
	{
		synchronized (this)
		{
			if (listeners == null)
				return "Listener(" + super.toString() + "," + oneShot + ",fired)";
			else
				return "Listener(" + super.toString() + "," + oneShot + "," + listeners.size() + ")";
		}
	}

	//Implementing Task
	@Override
	public void run ()
	{
		fire();
	}

	//PRIVATE PART
	private final boolean oneShot;
	/**
	 * Starts with room for four listeners.
	 */
	private ObjectSet listeners = new ObjectSet (4);
}
