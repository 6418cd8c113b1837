/*
 * Declares a single shutdown callback for objects that can be finished.
 */
package prirono;

public interface Finishable
{
	void shutdown();
}
