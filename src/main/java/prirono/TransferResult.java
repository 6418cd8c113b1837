package prirono;

import prirono.util.ByteSource;

/**
 * The outcome of a transfer and the bytes it gives; it is done once its state has finished.
 */
public class TransferResult extends StateMachine
{
  private final ByteSource payload;

  TransferResult(ByteSource payload)
  {
    this.payload = payload;
  }

  public ByteSource getPayload()
  {
    return this.payload;
  }
}
