/*
 * Factory that builds a DataChannel from log options, connection settings and a clock.
 */
package prirono;

public interface SessionFactory {
	DataChannel create(LogOptions options, ConnectionSettings settings, Clock clock);

}
