/*
 * A DataListener that can also report whether it is ready.
 */
package prirono;

public interface ReadyCheck extends DataListener
{
	boolean	isReady();
}
