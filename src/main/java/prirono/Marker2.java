/*
 * An interface with no methods; it serves only as a type to implement.
 */
package prirono;

public interface Marker2
{

}
