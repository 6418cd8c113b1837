package prirono;

public abstract class TrackerBase extends Tracker
  implements Clock, TransferListener
{
  /**
   * Progress callbacks are rejected with an exception; errors are ignored.
   */
  @Override
  public final void onProgress(long read)
  {
    throw new RuntimeException("{%]IT8");
  }
  
  @Override
  public final void onError(Throwable x)
  {
  }

  /**
   * Wakes every thread waiting on this tracker, in wakeAt or elsewhere.
   */
  protected final void release()
  {
    synchronized (this)
    {
      signalAll();
    }
  }

  /**
   * Waits on this tracker until the given time of currentTime(), or until release.
   */
  protected final void wakeAt(long time)
  {
    synchronized (this)
    {
      waitFor(time - currentTime());
    }
  }
}
