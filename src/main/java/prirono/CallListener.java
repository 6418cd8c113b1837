package prirono;

/**
 * Listener of a PendingCall: given the call's response once it has one.
 */
public interface CallListener {
	void onResponse(AbstractFrame response);
}
