/*
 * A ParseException2 subtype that carries only a message and adds no state.
 */
package prirono;

import prirono.util.ParseException2;

public final class StreamError extends ParseException2
{
    public StreamError(final String string0)
    {
        super(string0);
    }
}
