/*
 * Keeps a bandwidth scale estimate from a set of BandwidthEstimator lines held in array order,
 * each covering a range from firstSeq to lastSeq. Each update ages or splits lines, decays the
 * weights, lets every line estimate from the weighted elapsed time and data, and keeps the
 * smallest estimate. It then clamps that estimate and marks the line whose range holds it through
 * selectSample. Lines are split by insertSample when a measured rate falls inside one, and merged
 * or dropped by compact when the array is full.
 */
package prirono;

/**
 *  Combines several BandwidthEstimator lines, each covering a range of
 *  values, into a single estimate.
 */

public class AdaptiveEstimator extends Timeline {


    
    public AdaptiveEstimator(int lineCount,double recency,
            double recency2,double[]initBlend) {
        lines = new BandwidthEstimator[lineCount];
        weight = 1.0;
        this.recency = recency;
        this.recency2 = recency2;
        BandwidthEstimator first = new BandwidthEstimator(this,initBlend);
        lines[0] = first;
        if (initBlend != null) {
            total = 1.0;
            significance = 0.4;
            // The starting scale is the ratio of two entries of initBlend; a ratio at or below
            // zero is reported quietly.
            double estimate = initBlend[6] / initBlend[0];
            this.scale = (int) estimate;
            if (this.scale <= 0)
                Assert.checkQuietWithMessage(false, "{%]axl"
                        + this.scale + "{%]5aD"
                        + initBlend[6] + "{%]ZAX"
                        + initBlend[0]);
            first.updateBounds(estimate);
        } else {
            total = 0.0;
            significance = 1.0;
        }
    }

    /**
     * Moves every line's base time to now and clears the inherited base and current.
     */
    protected final void reset(int now) {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null)
                lines[i].resetTo(now);
        }
        base = now;
        current = 0;
    }

    private void rescale() {
        // Once weight passes 1024 it is divided by 1024 and every line normalizes its weights in
        // the same step; total and significance are scaled down together in the same way.
        if (weight > 1024.0) {
            weight /= 1024.0;
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null)
                    lines[i].normalizeWeights();
            }
        }
        if (total > 1024.0) {
            total /= 1024.0;
            significance /= 1024.0;
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null)
                    lines[i].normalize();
            }
        }
    }

    protected final boolean isStartup(int extra) {
        // True while updates plus extra is below 2; for example, updates 1 and extra 0 gives true,
        // and extra 1 gives false.
        return 2 > updates + extra;
    }

    protected final boolean isEmpty() {
        return total == 0.0;
    }

    private void selectSample(BandwidthEstimator chosen) {
        for (int i = 0; i < lines.length; i++) {
            BandwidthEstimator candidate = lines[i];
            // Picks the first line whose range includes scale; if none matches, the line passed in
            // is used.
            if (candidate != null && candidate.firstSeq <= this.scale
                    && this.scale <= candidate.lastSeq) {
                chosen = candidate;
                break;
            }
        }
        chosen.updateBounds(scale);
    }

    protected final double[] getCurve(double d) {
        // Null before the first update.
        return updates == 0 ? null : current2.expectedValues(d);
    }

    protected final void restart(int i) {
        this.scale = i;
        // lines[0] is the fallback when no line covers the new scale.
        selectSample(lines[0]);
    }

    /**
     * Update the state of the model.
     * 
     * @param now
     *            the current time
     * @param dataRead
     *            how much data has been read
     * @param lastTime
     *            the time for when the last data was read.
     */
    protected void update(int now, int dataRead, int lastTime) {
        // An earlier or equal now resets every line and clears its pending bytes. A later now
        // inserts a sample, after compacting first if the last slot is taken, because insertSample
        // shifts lines right and drops the final slot.
        if (now >= lastUpdate) {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null) {
                    lines[i].resetTo(now);
                    lines[i].pendingBytes = 0.0;
                }
            }
            lastUpdate = now;
        } else if (now > lines[0].baseTime) {
            if (lines[lines.length-1] != null)
                compact(now);
            insertSample(now);
        }
        if (0 >= dataRead)
            dataRead = 1;
        // No decay on the first update.
        if (0 != updates) {
            rescale();
            weight *= recency;
            significance *= recency2;
        }
        updates++;
        total += significance;
        double dt = weight * (lastTime-lastUpdate);
        // Data is scaled by 2^32 (4.294967296E09) in the same units as the scale, so dd is
        // dataRead divided by 2^32, times weight.
        double dd = weight * dataRead / 4.294967296E09;
        // Starting at Integer.MAX_VALUE lets the first line's estimate win; with <= a tie goes to
        // the later line.
        this.scale = Integer.MAX_VALUE;
        BandwidthEstimator chosen = null;
        for (int i = 0; i < lines.length; i++) {
            BandwidthEstimator candidate = lines[i];
            if (null != candidate) {
                int tempScale = candidate.estimate(dt, dd);
                candidate.accumulate(significance, dataRead, lastTime);
                if (tempScale <= this.scale) {
                    this.scale = tempScale;
                    chosen = candidate;
                }
            }
        }
        // 1800000000 is also the open upper bound given to the last line, so an estimate that high
        // falls back to the raw rate. For example, 4096 bytes over 100 ticks gives 2^32*100/4096 =
        // 104,857,600.
        if (this.scale >= 1800000000)
            this.scale = (int) (4.294967296E09 * (lastTime-lastUpdate)
                    / dataRead);
        // 34000 is the floor on the scale.
        if (this.scale < 34000)
            this.scale = 34000;
        selectSample(chosen);
        lastUpdate = lastTime;
    }

    /**
     * Lines are scanned from index 1 up to the first null, and the one with the smallest maxSeq is
     * the merge candidate. If the last line's base time is older than 60000 plus sixteen times
     * (now - minSeq), the last line is dropped instead and the one before becomes open-ended.
     * Otherwise the candidate is blended into its left neighbour with a log-scale weight and the
     * rest shift left.
     */
    private void compact(int now) {
        int minSeq = 0x7fffffff;
        int i;
        int mag = -1;
        for (i = 1;i<lines.length && lines[i]!=null;i++) {
            BandwidthEstimator candidate = lines[i];
            int sum = candidate.maxSeq;
            if (sum < minSeq) {
                minSeq = sum;
                mag = i;
            }
        }

        Assert.check(i > 2);
        int staleTime = lines[i-1].baseTime;
        if (mag < 0
                || ((-staleTime + now) 
                        > 60000
                        + ((-minSeq + now) << 4))) {
            lines[i-1] = null;
            lines[i-2].lastSeq = 1800000000;
        } else {
            BandwidthEstimator prev = lines[mag-1];
            BandwidthEstimator next = lines[mag];
            Assert.check(prev.lastSeq == next.firstSeq);
            double c = Math.log(prev.firstSeq);
            double d = Math.log(next.firstSeq);
            double e = Math.log(next.lastSeq);
            // This is the share of the merged log range taken by the later line; for example, prev
            // 100..1000 and next 1000..10000 give ln10/ln100 = 0.5.
            double weight = (e - d) / (e - c);
            prev.blend(next,weight);
            prev.lastSeq = next.lastSeq;
            System.arraycopy(lines,mag+1,
            		lines,mag,lines.length-(mag+1));
            lines[lines.length-1] = null;
        }
    }

    /**
     * Walks lines from index 0, computing each line's rate as 2^32 times the time since its base
     * divided by its bytes since the tick. A line whose top is within 1% of that rate or below it
     * is reset and the walk goes on. A rate within 1% of a line's bottom only sets that line's
     * maxSeq. A rate inside the range splits the line there. For example, 100,000..1,000,000 with
     * rate 400,000 splits at 400,000, and the new line starts at 400,000.
     */
    private void insertSample(int now) {
        int i = 0;
        while (lines[i] != null) {
            BandwidthEstimator next = lines[i];
            double dataRead = 4.294967296E09 * (now
                    - next.baseTime) / next.bytesSinceTick;
            if (next.lastSeq <= 1.01 * dataRead + 1.0) {
                next.resetTo(now);
                i++;
            } else {
                if (next.firstSeq >= 0.99 * dataRead
                        - 1.0)
                    next.maxSeq = Integer.MAX_VALUE;
                else {
                    BandwidthEstimator current 
                    		= new BandwidthEstimator(
                			this,next);
                    next.lastSeq = current.firstSeq
                            = (int) (0.5 + dataRead);
                    next.resetTo(now);
                    current.maxSeq
                            = Integer.MAX_VALUE;
                    // Shifts entries from i+1 one place right; the last slot's content is lost.
                    System.arraycopy(lines, i + 1,
                    		lines, i + 2,
                    		lines.length - ((i + 1) + 1));
                    lines[i + 1] = current;
                }
                break;
            }
        }
    }

    /**
     * The sum of the significances of all added results; rescaled once it
     * grows past 1024.
     */
    private double total;

    static double getTotal(AdaptiveEstimator b) {
        return b.total;
    }


    /** how many updates have been applied */
    int updates;
    int lastUpdate = 0;
    BandwidthEstimator current2 = null;
    /**
     * Non-null lines are packed at the front; compact and insertSample both rely on that.
     */
    final BandwidthEstimator[] lines;
    /** The significance of the most recently added result. */
    private double significance;
    /** The factor by which the significance decays on each update. */
    final double recency2;
    /** The factor by which the weight decays on each update. */
    final double recency;
    /** The weighting applied to incoming data.*/
    private double weight;

}
