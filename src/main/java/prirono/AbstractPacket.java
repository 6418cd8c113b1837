/*
 * Empty abstract base type that declares no members of its own.
 */
package prirono;

public abstract class AbstractPacket {
}
