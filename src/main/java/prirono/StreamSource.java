package prirono;

/**
 * Marker interface that extends TypedListener and declares nothing more.
 */
public interface StreamSource extends TypedListener {
}
