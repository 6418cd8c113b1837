/*
 * Interface with one method that maps a Node to a ServerAddressSet.
 */
package prirono;

public interface RequestHandler
{
    ServerAddressSet resolve(Node node);
}
