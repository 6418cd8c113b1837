/*
 * Keeps at most one read callback and one write listener and runs them when the stream becomes
 * readable or writable. Each one is one-shot: after it runs, fireCallbacks drops it unless the
 * handler cleared itself or put a different handler in place during the call. The two remove
 * methods set the cancelled flags that fireCallbacks checks afterwards, and any state change
 * clears both slots.
 */
package prirono;

public class CallbackState extends StateMachine
{
 public final boolean clearCallbacks(String comment)
 {
  boolean didit = false;

  if (readCallback != null ||
      writeCallback != null)
  {
   Log2.log((Object)("{%]nsr"+comment+"{%]q/R"+readCallback+"{%]zAi"+writeCallback+"{%]2Rd"),5,"{%]LoS");
   readCallback = null;
   writeCallback = null;
   didit = true;
  }

  return didit;
 }

 /**
  * Returns true if at least one handler ran. The read side runs before the write side.
  */
 public final boolean fireCallbacks(boolean readable,boolean writable)
 {
  boolean cb = false;

  if (readable &&
      readCallback != null)
  {
   Callback2 callback = readCallback;
   // Reset before the call so that a removal made from inside onReady2 is noticed afterwards.
   readCancelled = false;
   callback.onReady2();

   // The slot is cleared only if the callback neither removed itself nor was replaced, so a
   // handler that installs a new one keeps it.
   if (!readCancelled &&
       callback == readCallback)
   {
    Log2.log((Object)("{%]iF4"+callback+"{%]bnR"+this+"{%]vbJ"),5,"{%]LoS");
    readCallback = null;
   }

   cb = true;
  }

  if (writable &&
      writeCallback != null)
  {
   Stoppable listener = writeCallback;
   // Same check as the read side: a removal or replacement made inside stop() is left as it is.
   writeCancelled = false;
   listener.stop();

   if (!writeCancelled &&
       listener == writeCallback)
   {
    Log2.log((Object)("{%]MFv"+listener+"{%]bnR"+this+"{%]vbJ"),5,"{%]LoS");
    writeCallback = null;
   }

   cb = true;
  }

  return cb;
 }

 /**
  * Clears the read slot when the argument is null, is the current read callback, or the slot is
  * already empty; any other argument is only logged. readCancelled tells a running fireCallbacks
  * not to clear the slot again.
  */
 public void setWriteHandler(Callback2 callback){if (callback == null || readCallback == callback || readCallback == null) {readCancelled = true; readCallback = null;} else Log2.log((Object)("{%]V5v"+callback+"{%]Eoe"+readCallback),5,"{%]LoS");}
 public void removeListener(Stoppable listener){if (listener == null || writeCallback == listener || writeCallback == null) {writeCancelled = true; writeCallback = null;} else Log2.log((Object)("{%]kcY"+listener+"{%]Eoe"+writeCallback),5,"{%]LoS");}
 /**
  * Ignored once finished. Replacing a different callback is logged but still done, and then
  * onCallbackChanged is called.
  */
 public void setReadyHandler(Callback2 callback){if (!isFinished()) {if (readCallback != null && readCallback != callback) Log2.log((Object)(readCallback+"{%]5R4"+this+"{%]osd"+callback),5,"{%]LoS"); readCallback = callback; onCallbackChanged();}}
 public void addListener(Stoppable listener){if (!isFinished()) {if (writeCallback != null && writeCallback != listener) Log2.log((Object)(writeCallback+"{%]LPI"+this+"{%]osd"+listener),5,"{%]LoS"); writeCallback = listener; onCallbackChanged();}}
 /**
  * Any state change drops both handlers, so none of them fires after the transition.
  */
 protected void onStateChange(int v){readCallback = null; writeCallback = null;}
 protected void onCallbackChanged(){}
 public final boolean isReading(){return readCallback != null;}

 public Callback2 readCallback = null;
 public Stoppable writeCallback = null;
 public boolean readCancelled;
 public boolean writeCancelled;
}
