package prirono.util;

/**
 * A datagram: a byte array with a length, sent to or received from an address. PacketBuffer is
 * the engine's mutable one; nothing is called through this type.
 */
public interface Datagram {
}
