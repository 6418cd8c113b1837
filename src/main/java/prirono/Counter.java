/*
 * Base for counter setters bound to a target address. Unless flag bit 0x200000000L is set,
 * construction adds the counter to the owner's pending tasks and attaches it to the owner's
 * context registry, whose return value becomes the target.
 */
package prirono;

public abstract class Counter implements Finishable,Placeholder
{
	Counter(	
			final long          flags,
			NetAddress			target,
			SchedulingHost 		owner, 
			Object[]	        customFlags
	)
	{
		this.flags           = flags;
		this.owner           = owner;
		this.registry        = owner.context;
		this.args            = customFlags;

		// bit 0x200000000L set: the counter is not registered
		if ( (flags & 0x200000000L) == 0 ) {
			owner.pendingTasks.add(this);
			this.target = registry.attach(this,target);
		} else {
			this.target = target;
		}
	}
	
	/**
	 * Returns true only on the first call and false afterwards. Unregistering therefore happens
	 * once, and only for counters that were registered at construction.
	 */
	final boolean deactivate() {
		if ( this.finished ) {
			return false;
		} else {
			this.finished = true;
			if ( (flags & 0x200000000L) == 0 ) {
				owner.pendingTasks.remove(this);
				registry.detach(this);
			}
			return true;
		}
	}
	
	@Override
	public final String toString() {
		return target == null 
	               ? "Uninitialized CounterSetter"
	               : "CounterSetter for "+ target.toString2((short)-1);
	}
	
	abstract void apply(PacketListener2 listener);
	
	final ChannelSet registry;
	final SchedulingHost owner;
	final NetAddress     target;
	final long           flags;
	final Object[]       args;
	
	boolean finished = false;
}
