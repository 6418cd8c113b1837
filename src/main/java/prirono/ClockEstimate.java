/*
 * Estimates a remote clock from the low and high sample lists of a TimeSynchronizer, where each
 * sample pairs a local time with a remote time. The constructor prunes both lists against a
 * deadline just past the newest sample and builds a left and a right CandidateHeap from them. From
 * these it derives low and high remote-time bounds at the deadline and a lower and upper slope. If
 * the full sample set gives no consistent result, a binary search finds the fewest earliest
 * samples to drop, and the slopes are widened by bestSlope's figure. computeCenter must run next,
 * because nextTime reads the scale it sets; addSample widens the slopes for samples outside the
 * bounds.
 */
package prirono;

public final class ClockEstimate
{
  final TimeSynchronizer owner;
  /**
   * Low samples left after skipping, inserted in list order.
   */
  CandidateHeap leftSeq;
  /**
   * High samples left after skipping, inserted from the tail backwards.
   */
  CandidateHeap rightSeq;
  /**
   * Bounds are projected to this time; it is 10 past the newest sample of either list.
   */
  long deadline;
  long boundStart;
  /**
   * lowBound and highBound are remote-time bounds at deadline; their midpoint becomes center.
   */
  long lowBound;
  long highBound;
  /**
   * Slope range of the remote clock against the local one; computeCenter averages it and addSample
   * widens it.
   */
  double lowerSlope;
  double upperSlope;
  String description;
  long center;
  /**
   * fixedPoint and scale stay zero until computeCenter runs.
   */
  int fixedPoint;
  double scale;
  
  /**
   * Drops ignored samples, each time the one with the earlier local time across both lists, with
   * ties dropping the high sample. Example: low times 1,4, high times 2,3 and ignored=2 drop 1
   * then 2.
   */
  private void buildBounds(int ignored)
  {
    int it1 = this.owner.lowSamples.head;
    int it2 = this.owner.highSamples.head;
    
    // Skip the requested number of bounds, always dropping the earlier head of the two sample lists.
    for (; ignored > 0; ignored--) {
      // Once one list is used up, the rest of the skip count moves the other list's index in one
      // step.
      if (it1 >= this.owner.lowSamples.tail) {
        it2 += ignored;
        break;
      }
      if (it2 >= this.owner.highSamples.tail) {
        it1 += ignored;
        break;
      }
      if (this.owner.lowSamples.entries[it1].local < this.owner.highSamples.entries[it2].local) {
        it1++;
      } else {
        it2++;
      }
    }
    
    this.leftSeq = new CandidateHeap(this.owner.lowSamples.size(), 0L);
    this.rightSeq = new CandidateHeap(this.owner.highSamples.size(), -1L);
    
    while (it1 < this.owner.lowSamples.tail) {
      this.leftSeq.insert(this.owner.lowSamples.entries[(it1++)]);
    }
    
    for (int i2 = this.owner.highSamples.tail - 1; i2 >= it2; i2--) {
      this.rightSeq.insert(this.owner.highSamples.entries[i2]);
    }
    
    if (this.rightSeq.last.remote > this.leftSeq.last.remote) {
      long headDate = Math.min(this.rightSeq.last.local, this.leftSeq.first.local);
      this.rightSeq.insert(new Range(headDate - 1L, this.leftSeq.last.remote));
    }
    if (this.rightSeq.last.local >= this.leftSeq.first.local) {
      this.rightSeq.insert(new Range(this.leftSeq.first.local - 1L, this.rightSeq.last.remote));
    }
    if (this.leftSeq.last.local <= this.rightSeq.first.local) {
      this.leftSeq.insert(new Range(this.rightSeq.first.local + 1L, this.leftSeq.last.remote));
    }
    
    // Only rightSeq is finished here; its first local time becomes boundStart, which nextTime uses
    // to cap its interval.
    this.rightSeq.finish();
    this.boundStart = this.rightSeq.first.local;
  }
  
  long nextTime(boolean decreaseOnly)
  {
    // minSlope is the larger distance from scale to either slope limit, floored at 0.0001 so the
    // division stays finite.
    double minSlope = Math.max(this.upperSlope - this.scale, this.scale - this.lowerSlope);
    if (minSlope < 1.0E-004D) {
      minSlope = 1.0E-004D;
    }
    // Example: bounds 1000 and 1400 give half-width 200, so minSlope 0.01 yields 1300/0.01 =
    // 130000; a half-width above 1500 makes the interval negative.
    int interval = (int)((1500L - (this.highBound - this.lowBound) / 2L) / minSlope);
    if (!decreaseOnly) {
      // Unless decreaseOnly, the interval is capped at the span from boundStart to deadline plus
      // 180000.
      int maxInterval = (int)(this.deadline - this.boundStart) + 180000;
      if (interval > maxInterval) {
        interval = maxInterval;
      }
    }
    if (this.owner.statsRecord != null) {
      this.owner.statsRecord.estimateTtlSetting.record(interval);
    }
    long now = this.owner.highSamples.latestTime();
    // The interval counts from deadline, so it is shifted to count from now; the returned absolute
    // time lies between now+5000 and now+3480000.
    interval = (int)(interval + (this.deadline - now));
    if (interval < 5000)
      return now + 5000L;
    if (interval >= 3480000) {
      return now + 3480000L;
    }
    return now + interval;
  }
  
  ClockEstimate(TimeSynchronizer estimator) throws StatusException
  {
    this.owner = estimator;
    this.deadline = (Math.max(estimator.lowSamples.latestTime(), estimator.highSamples.latestTime()) + 10L);
    
    synchronized (this.owner.monitor) {
      estimator.lowSamples.prune(this.deadline);
      estimator.highSamples.prune(this.deadline);
    }
    
    // An empty list after pruning leaves nothing to bound, so a StatusException is thrown.
    if ((estimator.highSamples.isEmpty()) || (estimator.lowSamples.isEmpty())) {
      throw new StatusException(estimator);
    }
    
    buildBounds(0);
    
    // Binary search for the smallest skip count that resolves, keeping range2 as a failing count
    // and range as the candidate. Example: 10 samples start at range 8; mid 4 succeeds, 2 fails, 3
    // succeeds, ending at 3.
    if (!resolveBounds()) {
      double slope = bestSlope();
      int range = estimator.highSamples.size() + estimator.lowSamples.size() - 2;
      
      int range2 = 0;
      while (range > range2 + 1) {
        int mid = (range2 + range) / 2;
        buildBounds(mid);
        if (resolveBounds())
          range = mid;
        else
          range2 = mid;
      }
      // The search leaves the sequences built for the last mid tried, so they are rebuilt for
      // range and checked again. A failure even there is logged and thrown.
      buildBounds(range);
      if (!resolveBounds()) {
        Log2.log((Object) new StringBuilder().append("{%]zA4").append(range).append("{%]M7t").toString(), 5, "{%]lJ4");
        throw new StatusException(estimator);
      }
      // Both limits widen by twice the largest deviation bestSlope found, which was computed on
      // the unskipped samples.
      this.upperSlope += 2.0D * slope;
      this.lowerSlope -= 2.0D * slope;
      this.description = ("Ignore " + range + " bounds & widen by " + slope);
    }
  }
  
  void addSample(long x)
  {
    // The error against center is recorded for every sample, including ones inside the bounds.
    if (this.owner.statsRecord != null)
      this.owner.statsRecord.errorSetting.record(x - this.center);
    double delta;
    if (x > this.highBound) {
      delta = x - this.highBound;
    } else {
      if (x >= this.lowBound)
        return;
      delta = this.lowBound - x;
    }
    // Example: highBound 1000, x 1100 and deadline - baseTime 100000 give delta 0.001, raising
    // upperSlope and lowering lowerSlope by that much.
    delta /= (this.deadline - this.owner.baseTime);
    this.upperSlope += delta;
    this.lowerSlope -= delta;
  }
  
  private boolean resolveBounds()
  {
    // Sequences that do not overlap in local time project each one's last sample to deadline at
    // slope 1 and take a fixed 0.5 to 1.5 slope range.
    if ((this.leftSeq.first.local >= this.rightSeq.last.local) || (this.rightSeq.first.local >= this.leftSeq.last.local))
    {
      this.lowBound = (this.leftSeq.last.remote + this.deadline - this.leftSeq.last.local);
      this.highBound = (this.rightSeq.last.remote + this.deadline - this.rightSeq.last.local);
      this.lowerSlope = 0.5D;
      this.upperSlope = 1.5D;
      this.description = "Disjoint bound seqs";
      return true;
    }
    // The first crossing gives the lower bound and slope. After both sequences are finished, a
    // second crossing must give a strictly larger slope to become the upper bound. Otherwise both
    // are finished again and false is returned.
    if (!this.owner.findCrossing(this.leftSeq, this.rightSeq, this.deadline))
      return false;
    this.lowBound = this.owner.crossTime;
    this.lowerSlope = this.owner.slope;
    this.leftSeq.finish();
    this.rightSeq.finish();
    if ((!this.owner.findCrossing(this.leftSeq, this.rightSeq, this.deadline)) || (this.owner.slope <= this.lowerSlope))
    {
      this.rightSeq.finish();
      this.leftSeq.finish();
      return false;
    }
    this.highBound = this.owner.crossTime;
    this.upperSlope = this.owner.slope;
    this.description = "Wide space";
    return true;
  }
  
  private double bestSlope()
  {
    // Returns the largest signed gap, per unit of time left to deadline, between a point of one
    // sequence and the other sequence's line interpolated there. -100 stays the result if no point
    // is compared.
    double result = -100.0D;
    
    for (int sign = 1; sign >= -1; sign -= 2) {
      CandidateHeap min;
      CandidateHeap seq;
      if (sign >= 0) {
        min = this.leftSeq;
        seq = this.rightSeq;
      } else {
        min = this.rightSeq;
        seq = this.leftSeq;
      }
      int rit2 = 0;
      int rit1;
      // Points before the other sequence starts are skipped, and the walk stops once a point lies
      // past the other sequence's last segment.
      for (rit1 = 0; min.items[rit1].local < seq.first.local; rit1++);
      for (; 
          rit1 <= min.top; rit1++) {
        Range entry = min.items[rit1];
        while ((rit2 < seq.top) && (seq.items[(rit2 + 1)].local < entry.local))
          rit2++;
        if (rit2 == seq.top) {
          break;
        }
        
        long seqTime = TimeSynchronizer.interpolateAt(seq.items[rit2], entry.local, seq.items[(rit2 + 1)]);
        // Example: remote 1050 against an interpolated 1000, with 500 left to deadline, gives 0.1
        // for sign 1; sign -1 measures the gap the other way round.
        double delta = (double)(entry.remote - seqTime) / (this.deadline - entry.local) * sign;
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
    
    // scale is the mean slope rounded to the 2^32 grid: a mean of 1.00001 gives fixedPoint 42949
    // and a scale just under 1.00001. The int cast saturates, so means outside roughly 0.5 to 1.5
    // are clamped.
    this.scale = (1.0D + this.fixedPoint / 4294967296.0D);
  }
}
