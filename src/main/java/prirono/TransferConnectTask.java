/*
 * Runnable that settles a TransferSession from a Connector's outcome after making the connector
 * the session's callback. A failed target fails the session with the target's code. A good target
 * is wrapped in a new TransferChannel and passed to handleResult. With no target, the session
 * fails with the connector's code and the connector is closed.
 */
package prirono;

import prirono.util.Callbacks;

public class TransferConnectTask
  implements Runnable
{
  final StreamDirectory owner;
  private final TransferSession channel;
  private final Connector connector;
  private final Site endpoint;
  private final String address;

  TransferConnectTask(StreamDirectory owner, TransferSession channel, Connector connector, Site endpoint, String address)
  {
    this.owner = owner;
    this.channel = channel;
    this.connector = connector;
    this.endpoint = endpoint;
    this.address = address;
  }

  @Override
  public void run() {
    // The callback is set before handleResult or fail is called on the session.
    this.channel.setCallback(Callbacks.asRunnable((Completable)this.connector));
    ConnectionContext location = this.connector.getTarget();
    if (location != null)
      if (location.isFailed())
        this.channel.fail(location.getCode());
      else {
        // This local shadows the field of the same name; handleResult is called on the field, the
        // TransferSession.
        TransferChannel channel = new TransferChannel(this.owner, this.owner.context, this.endpoint, location, this.address);
        this.channel.handleResult(channel);
      }
    else {
      this.channel.fail(this.connector.getCode());
      this.connector.close();
    }
  }
}
