/*
 * Builds a Timeline from a RateEstimator and an array of doubles.
 */
package prirono;

public interface ValueProducer {
	public abstract Timeline build(RateEstimator env, double buffer[]);
}
