/*
 * Runnable that releases the coordinator's target to the ResourcePool with the settings of the
 * handle given at construction.
 */
package prirono;

public class ReleaseTask implements Runnable {

		@Override
		public void run() {
		ResourcePool.release(ReleaseCoordinator.getTarget(ReleaseTask.this.owner), ReleaseTask.this.handle.getSettings());
	}
    final ReleaseCoordinator owner;
    private final ResourceHandle handle;
	ReleaseTask(ReleaseCoordinator owner, ResourceHandle handle) {
		this.owner = owner;
		this.handle = handle;
	}
}
