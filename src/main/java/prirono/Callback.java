/*
 * Empty interface that declares no methods, so implementing it only tags a type.
 */
package prirono;

public interface Callback {
}
