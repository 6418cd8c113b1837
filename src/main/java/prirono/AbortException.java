/*
 * Declares an empty final Throwable subclass that carries no fields or behaviour of its own.
 */
package prirono;

public final class AbortException extends Throwable
{
}
