/*
 * Counter-based request handle that can be marked failed with a message. apply tells a listener
 * about the failure only after markFailed, and shutdown deactivates the counter.
 */
package prirono;

public final class FailableRequest extends Counter implements Finishable, RequestHandle, Lookup {
    public void shutdown() {
	deactivate();
    }

    void apply(PacketListener2 callback) {
	// pending becomes true only through markFailed; until then apply does nothing.
	if (pending)
	    callback.onEvent(target, new NamedLong(flags, message));
    }

    public void markFailed(String message) {
	pending = true;
	this.message = message;
    }

    FailableRequest(long l, NetAddress address,
	    SchedulingHost schedulingHost, Object[] objects) {
	super(l, address, schedulingHost, objects);
    }

    public boolean pending = false;
    public String message = null;
}
