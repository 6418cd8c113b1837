/*
 * Base for values stamped with a fixed long timestamp at construction; subclasses must supply
 * toString.
 */
package prirono;

public abstract class TimestampedValue {
	public final long timestamp;

	public TimestampedValue(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public abstract String toString();
}
