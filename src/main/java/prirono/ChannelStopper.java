/*
 * Stoppable that pushes the SecureConnection engine's output, reached through a RequestChannel,
 * into that connection's stream. When the first write reports true, the channel's flags and
 * subscriptions are refreshed. Then the engine either writes again, or this stopper registers
 * itself on the stream, flushes it and marks the connection as pending. Any IOException fails the
 * connection with a fixed code instead of propagating.
 */
package prirono;

import java.io.IOException;

public class ChannelStopper
  implements Stoppable
{
  final RequestChannel owner;

  @Override
  public void stop() {
    try {
      // Only a true result from writeTo leads to the flag and subscription updates; a false result
      // ends stop with nothing more done.
      if (RequestChannel.getOwner(this.owner).engine.writeTo(SecureConnection.getStream(RequestChannel.getOwner(this.owner)))) {
        this.owner.updateFlags();
        this.owner.applySubscriptions();
        if ((!SecureConnection.hasPending(RequestChannel.getOwner(this.owner))) || (this.owner.isSecure()))
        {
          RequestChannel.getOwner(this.owner).engine.writeTo(SecureConnection.getStream(RequestChannel.getOwner(this.owner)));
        } else {
          // Adding this object as a listener before the flush lets the stream call back into this
          // stopper. setPending then records that a flush is outstanding.
          SecureConnection.getStream(RequestChannel.getOwner(this.owner)).addListener(this);
          SecureConnection.getStream(RequestChannel.getOwner(this.owner)).flush();
          SecureConnection.setPending(RequestChannel.getOwner(this.owner), true);
        }
      }
    } catch (IOException ignored) {
      // The same code, 40102, covers an IOException from either write or from the flush.
      SecureConnection.fail(RequestChannel.getOwner(this.owner), 40102);
    }
  }

  ChannelStopper(RequestChannel owner)
  {
    this.owner = owner;
  }
}
