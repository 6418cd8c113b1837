/*
 * Combines ManagedConnection3 and DataSource into one connection type with no members of its own.
 */
package prirono;

public interface StreamConnection extends ManagedConnection3, DataSource
{
}
