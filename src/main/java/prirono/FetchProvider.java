package prirono;

/**
 * Exposes one getter, getProblem, which returns a Problem2.
 */
public interface FetchProvider {
   Problem2 getProblem();
}
