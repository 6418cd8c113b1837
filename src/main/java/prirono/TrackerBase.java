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
}
