/*
 * Source of a DelayPolicy; RateEstimator.createFixed returns one.
 */
package prirono.util;

public interface Scheduler {

    DelayPolicy policy();

    @Override
    String toString();

}
