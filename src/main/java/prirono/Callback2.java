package prirono;

/**
 * CallbackState keeps at most one of these as its read callback.
 */
public interface Callback2
{
 /** Called when the stream being waited on becomes readable. */

 public void onReady2();
}
