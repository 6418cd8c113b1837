/*
 * Order test between two HostPort2 values, true when the first comes before the second.
 */
package prirono;

public abstract interface HostOrder
{
  public abstract boolean isBefore(HostPort2 first, HostPort2 second);
}
