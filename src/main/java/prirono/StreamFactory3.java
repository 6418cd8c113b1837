/*
 * Creates a DataSource for a given connection.
 */
package prirono;

public interface StreamFactory3 {
    DataSource create ( final Connection2 connection );

}
