package prirono;

/**
 * Holds low and high bounds, with slopes, for a clock value at deadline, built from the owner's
 * lower and upper samples. computeCenter derives a center and rate from them.
 */
public final class ClockEstimate
{
  final ClockEstimator owner;
  BoundSequence leftSeq;
  BoundSequence rightSeq;
  long deadline;
  long boundStart;
  long lowBound;
  long highBound;
  double lowerSlope;
  double upperSlope;
  String description;
  long center;
  int fixedPoint;
  double scale;
  
  /**
   * Rebuilds leftSeq and rightSeq after dropping `ignored` samples from the list heads. When one
   * list runs out, the rest of the count is taken from the other.
   */
  private void buildBounds(int ignored)
  {
    int it1 = ClockEstimator.lowerSamples(this.owner).first;
    int it2 = ClockEstimator.upperSamples(this.owner).first;
    
    // Skip the requested number of bounds, always dropping the earlier head of the two sample lists.
    for (; ignored > 0; ignored--) {
      if (it1 >= ClockEstimator.lowerSamples(this.owner).last + 1) {
        it2 += ignored;
        break;
      }
      if (it2 >= ClockEstimator.upperSamples(this.owner).last + 1) {
        it1 += ignored;
        break;
      }
      if (ClockEstimator.lowerSamples(this.owner).items[it1].time < ClockEstimator.upperSamples(this.owner).items[it2].time) {
        it1++;
      } else {
        it2++;
      }
    }
    
    this.leftSeq = new BoundSequence(ClockEstimator.lowerSamples(this.owner).size(), 0L);
    this.rightSeq = new BoundSequence(ClockEstimator.upperSamples(this.owner).size(), -1L);
    
    while (it1 < ClockEstimator.lowerSamples(this.owner).last) {
      this.leftSeq.insert(ClockEstimator.lowerSamples(this.owner).items[(it1++)]);
    }
    
    // Upper samples are inserted newest first; lower samples are inserted oldest first.
    for (int i2 = ClockEstimator.upperSamples(this.owner).last - 1; i2 >= it2; i2--) {
      this.rightSeq.insert(ClockEstimator.upperSamples(this.owner).items[i2]);
    }
    
    // These inserts pad the sequences so each reaches one time unit past the other's first point,
    // keeping their ranges overlapping.
    if (this.rightSeq.last.value > this.leftSeq.last.value) {
      long headDate = Math.min(this.rightSeq.last.time, this.leftSeq.first.time);
      this.rightSeq.insert(new TimePoint(headDate - 1L, this.leftSeq.last.value));
    }
    if (this.rightSeq.last.time >= this.leftSeq.first.time) {
      this.rightSeq.insert(new TimePoint(this.leftSeq.first.time - 1L, this.rightSeq.last.value));
    }
    if (this.leftSeq.last.time <= this.rightSeq.first.time) {
      this.leftSeq.insert(new TimePoint(this.rightSeq.first.time + 1L, this.leftSeq.last.value));
    }
    
    this.rightSeq.finish();
    // Taken after finish(), so boundStart reflects the finished right sequence.
    this.boundStart = this.rightSeq.first.time;
  }
  
  /**
   * Returns when to re-estimate: the time for the bounds to drift to 1500 at the larger slope gap.
   * Example: a width of 1000 and a gap of 0.001 give (1500-500)/0.001 = 1000000. The result is
   * always clamped to now+5000 .. now+3480000.
   */
  long nextTime(boolean decreaseOnly)
  {
    double minSlope = Math.max(this.upperSlope - this.scale, this.scale - this.lowerSlope);
    // The floor keeps a near-zero slope gap from dividing into an unbounded interval.
    if (minSlope < 1.0E-004D) {
      minSlope = 1.0E-004D;
    }
    int interval = (int)((1500L - (this.highBound - this.lowBound) / 2L) / minSlope);
    if (!decreaseOnly) {
      // Unless decreaseOnly, the interval is capped at the bound span plus 180000.
      int maxInterval = (int)(this.deadline - this.boundStart) + 180000;
      if (interval > maxInterval) {
        interval = maxInterval;
      }
    }
    if (this.owner.settings != null) {
      // The value recorded is the raw interval, before the deadline offset is added.
      this.owner.settings.estimateTtlSetting.record(interval);
    }
    long now = ClockEstimator.upperSamples(this.owner).latestTime();
    interval = (int)(interval + (this.deadline - now));
    if (interval < 5000)
      return now + 5000L;
    if (interval >= 3480000) {
      return now + 3480000L;
    }
    return now + interval;
  }
  
  /**
   * The deadline is 10 past the newest sample of either list. Samples beyond it are trimmed under
   * the owner's lock, and StatusException is thrown if either list is then empty.
   */
  ClockEstimate(ClockEstimator estimator) throws StatusException
  {
    this.owner = estimator;
    this.deadline = (Math.max(ClockEstimator.lowerSamples(estimator).latestTime(), ClockEstimator.upperSamples(estimator).latestTime()) + 10L);
    
    synchronized (ClockEstimator.lock(this.owner)) {
      ClockEstimator.lowerSamples(estimator).trimTo(this.deadline);
      ClockEstimator.upperSamples(estimator).trimTo(this.deadline);
    }
    
    if ((ClockEstimator.upperSamples(estimator).isEmpty()) || (ClockEstimator.lowerSamples(estimator).isEmpty())) {
      throw new StatusException(estimator);
    }
    
    buildBounds(0);
    
    if (!resolveBounds()) {
      // Measured on the bounds with nothing ignored, before the search rebuilds them.
      double slope = bestSlope();
      int range = ClockEstimator.upperSamples(estimator).size() + ClockEstimator.lowerSamples(estimator).size() - 2;
      
      int range2 = 0;
      // Binary search for the fewest ignored samples that resolve. range2 never resolves; range
      // resolves or is the maximum.
      while (range > range2 + 1) {
        int mid = (range2 + range) / 2;
        buildBounds(mid);
        if (resolveBounds())
          range = mid;
        else
          range2 = mid;
      }
      // Rebuilt because the last probe may have left the bounds at range2.
      buildBounds(range);
      if (!resolveBounds()) {
        Log2.log((Object) new StringBuilder().append("{%]zA4").append(range).append("{%]M7t").toString(), 5, "{%]lJ4");
        throw new StatusException(estimator);
      }
      // Example: a slope of 0.01 raises upperSlope by 0.02 and lowers lowerSlope by 0.02.
      this.upperSlope += 2.0D * slope;
      this.lowerSlope -= 2.0D * slope;
      this.description = ("Ignore " + range + " bounds & widen by " + slope);
    }
  }
  
  /**
   * A sample outside [lowBound, highBound] widens both slopes by its distance over the span.
   * Example: highBound 1000, x 1200 and a span of 100000 give 0.002. Samples inside only record
   * the error.
   */
  void addSample(long x)
  {
    if (this.owner.settings != null)
      this.owner.settings.errorSetting.record(x - this.center);
    double delta;
    if (x > this.highBound) {
      delta = x - this.highBound;
    } else {
      if (x >= this.lowBound)
        return;
      delta = this.lowBound - x;
    }
    delta /= (this.deadline - ClockEstimator.startTime(this.owner));
    this.upperSlope += delta;
    this.lowerSlope -= delta;
  }
  
  /**
   * With non-overlapping sequences, the end values are extrapolated at slope 1 and fixed slopes
   * 0.5/1.5 are used. Otherwise two fits must give an upper slope strictly above the lower one, or
   * this returns false.
   */
  private boolean resolveBounds()
  {
    if ((this.leftSeq.first.time >= this.rightSeq.last.time) || (this.rightSeq.first.time >= this.leftSeq.last.time))
    {
      this.lowBound = (this.leftSeq.last.value + this.deadline - this.leftSeq.last.time);
      this.highBound = (this.rightSeq.last.value + this.deadline - this.rightSeq.last.time);
      this.lowerSlope = 0.5D;
      this.upperSlope = 1.5D;
      this.description = "Disjoint bound seqs";
      return true;
    }
    if (!ClockEstimator.fitLine(this.owner, this.leftSeq, this.rightSeq, this.deadline))
      return false;
    this.lowBound = ClockEstimator.fitOffset(this.owner);
    this.lowerSlope = ClockEstimator.fitSlope(this.owner);
    this.leftSeq.finish();
    this.rightSeq.finish();
    if ((!ClockEstimator.fitLine(this.owner, this.leftSeq, this.rightSeq, this.deadline)) || (ClockEstimator.fitSlope(this.owner) <= this.lowerSlope))
    {
      this.rightSeq.finish();
      this.leftSeq.finish();
      return false;
    }
    this.highBound = ClockEstimator.fitOffset(this.owner);
    this.upperSlope = ClockEstimator.fitSlope(this.owner);
    this.description = "Wide space";
    return true;
  }
  
  /**
   * The largest gap in either direction between a point of one sequence and the other sequence
   * interpolated at its time, divided by the time left to deadline.
   */
  private double bestSlope()
  {
    // Starts at -100 so any real gap wins; it stays -100 when no pair overlaps.
    double result = -100.0D;
    
    for (int sign = 1; sign >= -1; sign -= 2) {
      BoundSequence min;
      BoundSequence seq;
      if (sign >= 0) {
        min = this.leftSeq;
        seq = this.rightSeq;
      } else {
        min = this.rightSeq;
        seq = this.leftSeq;
      }
      int rit2 = 0;
      int rit1;
      for (rit1 = 0; min.items[rit1].time < seq.first.time; rit1++);
      for (; 
          rit1 <= min.top; rit1++) {
        TimePoint entry = min.items[rit1];
        while ((rit2 < seq.top) && (seq.items[(rit2 + 1)].time < entry.time))
          rit2++;
        if (rit2 == seq.top) {
          break;
        }
        
        long seqTime = ClockEstimator.interpolate(seq.items[rit2], entry.time, seq.items[(rit2 + 1)]);
        double delta = (double)(entry.value - seqTime) / (this.deadline - entry.time) * sign;
        if (delta > result)
          result = delta;
      }
    }
    return result;
  }
  
  void computeCenter() {
    this.center = ((this.highBound + this.lowBound) / 2L);
    // Rate deviation from 1.0 in 2^32 fixed point.
    this.fixedPoint = (int)(((this.lowerSlope + this.upperSlope) / 2.0D - 1.0D) * 4294967296.0D);
    
    // Rebuilt from the truncated fixedPoint so scale matches it exactly. Example: a mean slope of
    // 1.00001 gives a fixedPoint of about 42949.
    this.scale = (1.0D + this.fixedPoint / 4294967296.0D);
  }
}
