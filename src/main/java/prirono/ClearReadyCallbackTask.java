/*
 * Runnable that, when run, sets the SendPipeline's ready callback to null.
 */
package prirono;

public class ClearReadyCallbackTask
  implements Runnable
{
  final SendPipeline owner;

  @Override
  public void run()
  {
    this.owner.setReadyCallback((Callback2)null);
  }

  ClearReadyCallbackTask(SendPipeline owner)
  {
    this.owner = owner;
  }
}
