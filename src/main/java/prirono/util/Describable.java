package prirono.util;

/**
 * An object that can describe itself as text, briefly or in full.
 */
public interface Describable {

    /**
     * Returns the description; verbose adds the details.
     */
    public String describe(boolean verbose);

}
