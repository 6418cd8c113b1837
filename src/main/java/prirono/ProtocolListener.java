package prirono;

/**
 * ProtocolHandler that also receives ProtocolEvent notifications.
 */
public abstract interface ProtocolListener  extends ProtocolHandler {
	public abstract void onEvent(ProtocolEvent event);
}
