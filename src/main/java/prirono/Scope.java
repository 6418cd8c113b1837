package prirono;

/**
 * A named place in the statistics tree; resolve gives the place below it.
 */
public interface Scope {
    public Scope resolve(String name);
}
