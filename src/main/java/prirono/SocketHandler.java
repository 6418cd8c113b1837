/*
 * Marker interface that adds no members to ServerStatus.
 */
package prirono;

public interface SocketHandler extends ServerStatus {}
