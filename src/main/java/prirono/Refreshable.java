/*
 * Anything that can be told to refresh itself.
 */
package prirono;

public interface Refreshable {
    void refresh();
}
