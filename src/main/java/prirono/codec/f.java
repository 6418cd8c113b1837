/*
 * Platform chosen for Java 1.6; it inherits everything from e and changes nothing.
 */
package prirono.codec;

public final class f extends e{

}
