package prirono;

import prirono.util.ByteSource;

/**
 * Sends the payloads given to it down the session it wraps.
 */
public class TransferChannel
{
  private final Session3 session;

  TransferChannel(Session3 session)
  {
    this.session = session;
  }

  static int send(TransferChannel channel, ByteSource payload)
  {
    return channel.session.write(payload);
  }
}
