/*
 * Combines DuplexLink and ReadableSource without adding any members.
 */
package prirono;

public interface ExtendedHandler extends DuplexLink, ReadableSource {
}
