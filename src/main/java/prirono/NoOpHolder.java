/*
 * Final class with no fields, methods or declared constructors.
 */
package prirono;

public final class NoOpHolder {
}
