/*
 * Runnable that, when run, calls ContentLengthRequest.beginTransfer with the request given at
 * construction.
 */
package prirono;

public class BeginTransferTask
  implements Runnable
{
  final ContentLengthRequest owner;

  @Override
  public void run()
  {
    ContentLengthRequest.beginTransfer(this.owner);
  }

  BeginTransferTask(ContentLengthRequest owner)
  {
    this.owner = owner;
  }
}
