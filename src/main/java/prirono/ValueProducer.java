package prirono;

/**
 * Computes a Timeline from an estimator and a buffer of doubles.
 */
public interface ValueProducer {
	public abstract Timeline compute(RateEstimator env, double buffer[]);
}
