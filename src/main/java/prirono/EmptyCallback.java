package prirono;

/**
 * A Callback with no members of its own.
 */
public final class EmptyCallback implements prirono.util.Callback
{
}
