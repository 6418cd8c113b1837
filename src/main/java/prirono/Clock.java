/*
 * Source of the current time as a long; SYSTEM is a shared SystemClock3.
 */
package prirono;

public interface Clock
{ public static final Clock SYSTEM=new SystemClock3();
    public long currentTime();
}
