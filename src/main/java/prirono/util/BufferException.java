/*
 * Unchecked exception with no message or state of its own.
 */
package prirono.util;

public final class BufferException extends RuntimeException {
}
