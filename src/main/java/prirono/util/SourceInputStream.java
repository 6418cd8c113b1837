package prirono.util;

/**
 * The InputStream that a ByteSource opens over its content; see Cursor.
 */
public abstract class SourceInputStream extends AbstractInputStream {
}
