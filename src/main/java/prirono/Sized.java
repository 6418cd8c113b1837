package prirono;

/**
 * Numbers handed out one at a time; next gives -1 once none is left.
 */
public interface Sized
{
    int next();
}
