/*
 * Named negotiator that creates a stream control for a packet sink, a key, log options and a short
 * value.
 */
package prirono;

public interface SessionFactory2
  extends Negotiator
{
    String getName();
    StreamControl create(PacketSink sink, String key, LogOptions options, short reserved);
}
