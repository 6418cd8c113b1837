/*
 * Keeps weighted moment sums of elapsed time and byte level, adding one weighted sample per
 * accumulate call. updateBounds turns these sums into an offset and a spread for the owning
 * AdaptiveEstimator. A separate ratio, weightedSum over weightTotal, gives estimate its running
 * value. blend, normalize and normalizeWeights let the owner mix and scale estimators; blending
 * asserts that baseTime and bytesSinceTick match.
 */
package prirono;

public final class BandwidthEstimator {
	final AdaptiveEstimator owner;
	int firstSeq;
	int lastSeq;
	int maxSeq;
	int baseTime;
	int bytesSinceTick;
	double weightedSum;
	double weightTotal;
	double sum1;
	double sum2;
	double sum3;
	double sum4;
	double sum5;
	double pendingBytes;

	void blend(BandwidthEstimator s, double fraction) {
		Assert.check(0.0D <= fraction && fraction <= 1.0D);
		Assert.check(s.baseTime == this.baseTime);
		Assert.check(s.bytesSinceTick == this.bytesSinceTick);
		this.sum1 += (s.sum1 - this.sum1) * fraction;
		this.sum2 += (s.sum2 - this.sum2) * fraction;
		this.sum3 += (s.sum3 - this.sum3) * fraction;
		this.sum4 += (s.sum4 - this.sum4) * fraction;
		this.sum5 += (s.sum5 - this.sum5) * fraction;
		// Cross-multiplying compares the two weightedSum/weightTotal ratios without dividing, and
		// the lower ratio wins: s at 3/2 against this at 4/2 gives 6 < 8, so s's 1.5 is kept.
		if (s.weightedSum * this.weightTotal < this.weightedSum * s.weightTotal) {
			this.weightedSum = s.weightedSum;
			this.weightTotal = s.weightTotal;
		}

	}

	void updateBounds(double scale) {
		// mean is 1/total from the owner, used below to turn sums into averages.
		double mean = 1.0D / AdaptiveEstimator.getTotal(this.owner);
		// The offset is the average of dt minus scale times level, floored at zero: total 2, sum1
		// 10, sum2 0.5 and scale 4 give (10-2)*0.5 = 4.
		this.owner.offset = Math.max(0, (int) ((this.sum1 - scale * this.sum2) * mean));
		double stdev2 = this.sum2 * this.sum2 * mean;
		double leach = this.sum1 * mean;
		// Together with the next line this expands the centred sum of squares of dt - scale*level
		// from sum3, sum4 and sum5, with no pass over individual samples.
		double variance = (this.sum5 - stdev2) * scale - 2.0D * (this.sum4 - this.sum2 * leach);
		variance = variance * scale + (this.sum3 - leach * this.sum1);
		int nsum = this.owner.updates;
		// With fewer than two updates no spread can be measured, so step falls back to
		// offset/(updates+1); a non-positive variance gives step 0.
		if (nsum < 2) {
			this.owner.step = this.owner.offset / (nsum + 1);
		} else if (variance <= 0.0D) {
			this.owner.step = 0;
		} else {
			// Sample standard deviation with the n/(n-1) correction: variance 8, total 2 and 3
			// updates give sqrt(0.5*8*3/2) = sqrt(6), which truncates to 2.
			this.owner.step = (int) Math.sqrt(mean * (variance * (double) nsum) / (double) (nsum - 1));
		}

		this.owner.baseTime = this.baseTime;
		this.owner.bytesSinceTick = this.bytesSinceTick;
		this.owner.current2 = this;
	}

	int estimate(double packets, double distance) {
		// While bytesSinceTick is zero, a tenth of each packets value is held in pendingBytes and
		// added in with the next sample taken after bytes arrive.
		if (this.bytesSinceTick != 0) {
			this.weightedSum += this.pendingBytes + packets;
			this.weightTotal += distance;
			this.pendingBytes = 0.0D;
		} else {
			this.pendingBytes += 0.1D * packets;
		}

		// With no weight yet, the fixed 1800000000 is returned; otherwise the ratio is truncated
		// to int.
		return this.weightTotal == 0.0D ? 1800000000 : (int) (this.weightedSum / this.weightTotal);
	}

	BandwidthEstimator(AdaptiveEstimator owner, int firstSeq, double[] initial, int lastSeq) {
		this(owner, firstSeq, lastSeq);
		if (initial != null) {
			Assert.check(initial.length == 7);
			// initial holds a count followed by six totals. Dividing by initial[0] scales the
			// sums, and weightedSum is set so that its ratio to weightTotal equals
			// initial[6]/initial[0].
			double inverseCount = 1.0D / initial[0];
			this.sum1 = initial[1] * inverseCount;
			this.sum2 = initial[2] * inverseCount;
			this.sum3 = initial[3] * inverseCount;
			this.sum4 = initial[4] * inverseCount;
			this.sum5 = initial[5] * inverseCount;
			double scaled = initial[6] * inverseCount;
			this.weightTotal = 2.3283064365386963E-6D;
			this.weightedSum = scaled * this.weightTotal;
		}

	}

	void normalize() {
		this.sum1 /= 1024.0D;
		this.sum2 /= 1024.0D;
		this.sum3 /= 1024.0D;
		this.sum4 /= 1024.0D;
		this.sum5 /= 1024.0D;
	}

	/**
	 * Scales the sums to count. The seventh entry comes from owner.scale instead.
	 */
	double[] expectedValues(double count) {
		// Returns sums scaled by count/total in the seven-entry layout that the array constructor
		// accepts.
		double scale = count / AdaptiveEstimator.getTotal(this.owner);
		return new double[] { count, this.sum1 * scale, this.sum2 * scale, this.sum3 * scale, this.sum4 * scale,
				scale * this.sum5, this.owner.scale * count };
	}

	void accumulate(double weight, int bytes, int time) {
		// dt is measured from baseTime, and level is the running byte count as a fraction of 2^32,
		// so 2^31 bytes give level 0.5.
		double dt = (double) (time - this.baseTime);
		this.bytesSinceTick += bytes;
		double level = (double) this.bytesSinceTick / 4.294967296E9D;
		double weightedDt = weight * dt;
		double weightedLevel = weight * level;
		this.sum1 += weightedDt;
		this.sum2 += weightedLevel;
		this.sum3 += weightedDt * dt;
		this.sum4 += weightedDt * level;
		this.sum5 += weightedLevel * level;
	}

	/**
	 * Copies every field except pendingBytes, which starts at 0 in the copy.
	 */
	BandwidthEstimator(AdaptiveEstimator owner, BandwidthEstimator copy) {
		this.owner = owner;
		this.firstSeq = copy.firstSeq;
		this.lastSeq = copy.lastSeq;
		this.maxSeq = copy.maxSeq;
		this.baseTime = copy.baseTime;
		this.bytesSinceTick = copy.bytesSinceTick;
		this.weightedSum = copy.weightedSum;
		this.weightTotal = copy.weightTotal;
		this.sum1 = copy.sum1;
		this.sum2 = copy.sum2;
		this.sum3 = copy.sum3;
		this.sum4 = copy.sum4;
		this.sum5 = copy.sum5;
	}

	void resetTo(int packets) {
		this.baseTime = packets;
		this.bytesSinceTick = 0;
		// maxSeq is clamped down to the new base but never raised by this call.
		if (this.maxSeq > packets) {
			this.maxSeq = packets;
		}

	}

	BandwidthEstimator(AdaptiveEstimator owner, double[] initial) {
		this(owner, 34000, initial, 1800000000);
	}

	void normalizeWeights() {
		this.weightedSum /= 1024.0D;
		this.weightTotal /= 1024.0D;
	}

	BandwidthEstimator(AdaptiveEstimator owner, int firstSeq, int lastSeq) {
		this.owner = owner;
		this.firstSeq = firstSeq;
		this.lastSeq = lastSeq;
		this.maxSeq = -1;
	}
}
