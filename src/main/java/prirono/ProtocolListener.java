package prirono;

/**
 * ProtocolHandler that is also handed the ValueLookup that answers its requests.
 */
public abstract interface ProtocolListener  extends ProtocolHandler {
	public abstract void onEvent(ValueLookup event);
}
