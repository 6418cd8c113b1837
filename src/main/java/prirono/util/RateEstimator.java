/*
 * Delay policy whose delays grow geometrically from min toward max. Each nextLong multiplies
 * current by factor, caps it at max and adds random jitter. The factories differ only in how they
 * compute factor, and reset restarts the sequence. createFixed instead returns a
 * FixedDelayEstimator as a Scheduler.
 */
package prirono.util;

import prirono.Assert;
import prirono.Log2;

public final class RateEstimator implements DelayPolicy {

    /**
     * Most recent delay returned; also served by currentLong.
     */
    long last;

    final int min;
    final int max;

    /**
     * Kept as a double so that fractional growth builds up between calls.
     */
    double current;
    final int jitter;
    final double factor;

    public static RateEstimator createLinear(final int min, final int max, final int times, final int jitter) {
        final double factor = 1d - ((double) min - max) / times;
        if (Double.isNaN(factor) || Double.isInfinite(factor)) {
            Assert.checkQuietWithMessage(false, min + " " + max + " " + times);
        }
        return new RateEstimator(min, max, jitter, factor);
    }

    public static RateEstimator createExponential(final int min, final int max, final int times, final int jitter) {
        final double ratio = (double) max / min;
        final double power = 1d / times;
        // The max/min ratio is split over `times` steps. For min 100, max 1000 and times 10,
        // factor is 10^0.1 ≈ 1.259, so min reaches max after about 10 calls.
        final double factor = Math.pow(ratio, power);
        if (Double.isNaN(factor) || Double.isInfinite(factor)) {
            Assert.checkQuietWithMessage(false, min + " " + max + " " + times + "{%]ZWJ" + ratio + " " + power + "{%]ZeY" + Double.doubleToRawLongBits(power));
        }
        return new RateEstimator(min, max, jitter, factor);
    }

    public static Scheduler createFixed(final int pingInterval, final int pingLength, final int minWait, final int jitter) {
        return new FixedDelayEstimator(pingInterval, pingLength, minWait, jitter);
    }

    private RateEstimator(final int min, final int max, final int jitter, final double factor) {
        if (Double.isNaN(factor) || Double.isInfinite(factor)) {
            Assert.checkQuietWithMessage(false, "{%]eWd" + factor);
        }
        this.min = min;
        this.max = max;
        this.jitter = jitter;
        this.factor = factor;
        reset();
    }

    @Override
    public void reset() {
        // Divided by factor so the first nextLong() yields min before jitter.
        current = min / factor;
    }

    public static int estimate(final int max, final int min, final double factor) {
        // With max 1000, min 100 and factor 0.5, this gives 900 / 0.5 = 1800.
        return (int) ((max - min) / (1.0d - factor));
    }

    @Override
    public boolean isFinished() {
        // Capping sets current to exactly max, so this turns true once the cap is reached.
        return current >= max;
    }

    @Override
    public long nextLong() {
        current *= factor;
        if (current > max) {
            current = max;
        }
        final int cur = (int) current;
        if (cur <= 0) {
            Log2.log("{%]5W2" + cur + " " + factor + " " + min + " " + max + "    " + jitter + " " + current + " " + last, 5);
            // When the truncated value is not positive, current restarts at 10000 limited to [min,
            // max]. cur is not recomputed, so randomBelow logs and gives 0 jitter for this call.
            current = 10000;
            current = Math.max(current, min);
            current = Math.min(current, max);
        }
        final int jitterTime = MathUtils.randomBelow(cur);
        // jitter is a percentage of the current delay, using integer division. With current 100
        // and jitter 20, jitterTime is 0 to 99, adding at most 19.
        last = (long) (current + (jitterTime * jitter) / 100);
        return last;
    }

    @Override
    public long currentLong() {
        return last;
    }

}
