/*
 * Pairs a StateMachine with a Runnable as a key. Two keys are equal only for the same owner
 * instance and equal tasks, and running a key removes that task from its owner.
 */
package prirono;

import prirono.util.Hashes;

public final class CallbackKey implements Runnable {
	CallbackKey(StateMachine owner, Runnable task) {
		this.owner = owner;
		this.task = task;
		// The hash is computed once, because both fields are final.
		this.hash = Hashes.hashObjects(owner, task);
	}

	public int hashCode() {
		return this.hash;
	}

	public boolean equals(Object obj) {
		boolean same = false;
		if (obj instanceof CallbackKey) {
			CallbackKey compareTo = (CallbackKey) obj;
			same = (compareTo.belongsTo(this.owner))
					&& (compareTo.task.equals(this.task));
		}
		return same;
	}

	public void run() {
		this.owner.removeTask(this.task);
	}

	public String toString() {
		return new StringBuilder("{%]w5v").append(this.owner).toString();
	}

	private boolean belongsTo(StateMachine props) {
		return this.owner == props;
	}

	final StateMachine owner;

	private final Runnable task;

	private final int hash;
}
