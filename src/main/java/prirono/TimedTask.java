/*
 * Bound session created with the value 1000 for its base; it keeps the given Settings.
 */
package prirono;

public final class TimedTask extends AbstractBoundSession
{
	public 		TimedTask(Connection2 m,Settings settings) {
		super(m,1000);
		this.queue = settings;
	}
	
	private Settings queue;

}
