/*
 * Factory interface that creates an HttpSource for a connection and a server entry.
 */
package prirono;

public interface HandlerFactory2
{
    HttpSource createHandler(Connection2 conn, ServerEntry config2);
}
