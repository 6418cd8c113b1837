/*
 * Collects weighted sample arrays from the timelines of the scheduler's BufferNode children that
 * point to this estimator, and turns them into a Timeline used for count estimates. accumulate
 * adds the samples of each incomplete timeline into accum at a weight that grows with every
 * sample. currentBuffer adds the current children's samples on top and caches the built Timeline;
 * accumulate and takeCache clear that cache.
 */
package prirono;

public abstract class RateEstimator {
  final AbstractScheduler context;
  private double scale = 1;
  private double[] accum;

  Timeline cache;

  protected RateEstimator ( AbstractScheduler priCtx )  {
    this.context = priCtx;
  }

  final void onSample ( BufferNode conn )  {
    Checks.check ( conn.config == this );

    accumulate ( conn.state );
  }

  public final int getCount ( boolean replace ) {
    int priority = context.priority;

    // With replace set and no data, the count is priority / 375; for example, 1500 gives 4.
    return (replace && ! hasData ())? priority / 375: currentBuffer ().estimate ( priority );
  }

  final void accumulate ( Timeline timeline ) {
    if (! timeline.isComplete ()) {
      cache = null;

      double[] arr = timeline.getSamples ( scale );

      if (arr != null) {
        if (accum == null)  {
          accum = arr;
        }  else {
          for (int i = 0;i < arr.length; i ++)
            accum[i] = accum[i] + arr[i];
        }

        // each new sample gets a larger weight; rescale before the weights grow too large
        scale *= 1.2;

        // scale grows by 1.2 per non-null sample and first reaches 1000 after 38 of them, at about
        // 1020. Dividing accum by it and restarting at 1 keeps the relative weights.
        if (scale >= 1000) {
          for (int i = 0;i < accum.length; i ++)
            accum[i] = accum[i] / scale;

          scale = 1;
        }
      }
    }
  }

  private Timeline currentBuffer ()  {
    if (cache == null)  {
      double[] buf = accum;

      BufferNode[] arr = context.children;

      for (int i = 0;i < arr.length; i ++) {
        BufferNode child = arr[i];

        if (child != null && child.config == this)  {
          double[] data = child.state.getSamples ( scale );

          if (data != null)  {
            if (buf == null)  {
              buf = data;
            }  else {
              for (int k = 0;k < data.length; ++ k)
                data[k] += buf[k];

              buf = data;
            }
          }
        }
      }

      cache = context.timing.build ( this, buf );
    }

    return cache;
  }

  protected boolean accepts ( BufferNode child )  {
    return true;
  }

  public final boolean hasData ()  {
    return cache != null? cache.isComplete (): accum != null;
  }

  final Timeline takeCache ()  {
    Timeline timeline = currentBuffer ();

    if (timeline == null)
      timeline = context.timing.build ( this, null );

    cache = null;

    return timeline;
  }

  protected void detach ( BufferNode child )  {
  }

  public abstract int size ();
  protected abstract void setActive ( boolean active );

  @Override
  public abstract String toString ();
}
