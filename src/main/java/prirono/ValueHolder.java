/*
 * A MonitorLock subclass that also carries a fixed value. toString appends a suffix to the value's
 * text and throws NullPointerException when the value is null.
 */
package prirono;

public final class ValueHolder extends MonitorLock
{
    public final Object value;

    public ValueHolder(final Object value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value.toString() + "{%]CVz";
    }
}
