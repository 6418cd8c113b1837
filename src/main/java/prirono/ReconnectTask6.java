/*
 * When run, it first commits the owner's named operation and then attempts the step at the stored
 * index, always in that order.
 */
package prirono;

public class ReconnectTask6 implements Runnable {
	final BaseTaskRunner owner;

	private final int index;

	ReconnectTask6(final BaseTaskRunner owner, final int index) {
		this.owner = owner;

		this.index = index;
	}

	@Override
	public void run() {
		NamedOperation.invokeCommit(BaseTaskRunner.getOwner(this.owner), BaseTaskRunner.getOwner(this.owner));

		NamedOperation.attemptStep(BaseTaskRunner.getOwner(this.owner), this.index);
	}

	@Override
	public String toString() {
		return "{%]zvZ" + BaseTaskRunner.getOwner(this.owner);
	}
}
