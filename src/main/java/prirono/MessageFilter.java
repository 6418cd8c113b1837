/*
 * Single-method filter that decides whether to accept a packet buffer together with its remaining
 * bytes, a type and arguments.
 */
package prirono;

public interface MessageFilter
{
    boolean accept(PacketBuffer buffer, prirono.util.OctoBuffer rest, int type, Object args);
}
