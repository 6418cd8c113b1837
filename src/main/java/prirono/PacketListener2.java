package prirono;

/**
 * Told of a counter's event: the counter's target and its value.
 */
public interface PacketListener2 {
	void onEvent(NetAddress target, NamedLong value);
}
