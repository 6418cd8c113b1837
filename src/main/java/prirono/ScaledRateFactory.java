package prirono;

/**
 * Builds AdaptiveEstimator timelines with a given number of lines, seeded with the estimator's
 * accumulated samples when there are any.
 */
public final class ScaledRateFactory implements ValueProducer {
    private final int lineCount;

    public ScaledRateFactory(int lineCount) {
        this.lineCount = lineCount;
    }

    @Override
    public Timeline build(RateEstimator env, double[] buffer) {
        // Weights decay by 0.9 and significance by 0.95 per update, so recent samples count most.
        return new AdaptiveEstimator(lineCount, 0.9, 0.95, buffer);
    }
}
