package prirono;

/**
 * A handle on settings taken from a ResourcePool; releasing it gives them back.
 */
public final class ResourceHandle {
	private final Object settings;

	ResourceHandle(Object settings) {
		this.settings = settings;
	}

	Object getSettings() {
		return settings;
	}
}
