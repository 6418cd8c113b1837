/*
 * Runnable that sends a TransferResult's payload through the TransferChannel while the result is
 * not done; a done result is dropped.
 */
package prirono;

public class SendResultTask
  implements Runnable
{
  final TransferChannel owner;
  private final TransferResult result;

  @Override
  public void run()
  {
    if (!this.result.isDone())
      TransferChannel.send(this.owner, this.result.getPayload());
  }

  SendResultTask(TransferChannel owner, TransferResult result)
  {
    this.owner = owner;
    this.result = result;
  }
}
