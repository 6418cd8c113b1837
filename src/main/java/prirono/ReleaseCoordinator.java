package prirono;

/**
 * Gives released handles back to its target pool, through a ReleaseTask for each.
 */
public final class ReleaseCoordinator {
	private final ResourcePool target;

	ReleaseCoordinator(ResourcePool target) {
		this.target = target;
	}

	static ResourcePool getTarget(ReleaseCoordinator coordinator) {
		return coordinator.target;
	}
}
