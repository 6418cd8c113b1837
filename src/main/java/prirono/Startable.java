/*
 * Contract for anything that can be started through start.
 */
package prirono;

public abstract interface Startable {
	public abstract void start();
}
