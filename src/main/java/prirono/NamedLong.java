/*
 * Pairs a timestamped long value with a label. toString returns only the label, which may be null.
 */
package prirono;

public final class NamedLong extends TimestampedValue
{
    public final String label;

    public NamedLong(final long value, final String name)
    {
        super(value);
        this.label = name;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
