package prirono;

/**
 * Exposes one getter, getFetch, which returns a Problem2.
 */
public interface FetchProvider {
   Problem2 getFetch();
}
