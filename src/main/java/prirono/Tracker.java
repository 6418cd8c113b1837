package prirono;

/**
 * A monitor lock that classes may also extend; one made by create names its owner.
 */
public class Tracker extends MonitorLock {
	private final Object owner;

	protected Tracker() {
		this.owner = null;
	}

	private Tracker(Object owner) {
		this.owner = owner;
	}

	public static Tracker create(Object owner) {
		return new Tracker(owner);
	}

	@Override
	public String toString() {
		return owner == null ? super.toString() : owner + " lock";
	}
}
