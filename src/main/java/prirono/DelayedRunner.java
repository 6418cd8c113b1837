/*
 * Holds a payload and callback and passes them to owner.startWithCallback when run is invoked.
 */
package prirono;

public class	DelayedRunner implements Runnable
{
	@Override
	public void run() {
		owner.startWithCallback(payload,callback);
	}
	
	DelayedRunner(AbstractTimedTask owner, DuplexLink payload,
			Runnable callback)
	{
	    this.owner = owner;
	    this.payload = payload;
	    this.callback = callback;
	}
	
	final AbstractTimedTask owner;
	private final DuplexLink payload;
	private final Runnable callback;
}
