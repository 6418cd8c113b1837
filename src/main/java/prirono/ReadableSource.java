/*
 * Marker interface that joins DuplexStream and Connectable and adds no members of its own.
 */
package prirono;

public interface ReadableSource extends DuplexStream, Connectable {
}
