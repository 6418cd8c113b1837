/*
 * Abstract base whose empty final finalize stops subclasses overriding it; setEnabled sets a
 * static flag.
 */
package prirono;

public abstract class Disposable {
	private static boolean enabled = true;

	@Override
	public final void finalize() {
	}

	public static void setEnabled(final boolean flag) {
		enabled = flag;
	}
}
