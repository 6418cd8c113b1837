/*
 * Predicate over integer indices: accepts tells whether a given index passes.
 */
package prirono;

public interface IndexFilter {
    boolean accepts(int index);
}
