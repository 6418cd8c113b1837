/*
 * Single-method interface that supplies an Object value on request.
 */
package prirono;

public interface ValueProvider {
    Object getValue();
}
