package prirono;

/**
 * Read-only view of a sized container's integer measures.
 */
public interface SizeProvider {
    int size();

    int sizeWhen(boolean pad);

    int capacity();

    int limit();
}
