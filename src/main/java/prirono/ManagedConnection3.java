/*
 * Marker interface extending Finishable, with no members of its own.
 */
package prirono;

public interface ManagedConnection3 extends Finishable {
}
