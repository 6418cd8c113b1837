/*
 * Callback implementation that declares no members of its own.
 */
package prirono;

public final class EmptyCallback implements Callback
{
}
