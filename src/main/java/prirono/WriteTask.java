/*
 * Drives one exchange on a channel: it writes all of source.data and reads the expected bytes into
 * output. When both are done, it checks that output begins with the writer's buffer, skips that
 * prefix and passes the rest to the writer's target. stop handles writable events and onReady2
 * handles readable ones, and each removes its own handler before calling flushChunk. start also
 * posts this task with a 3000 delay so that run can end a stalled exchange. finish tells the
 * target at most once.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class WriteTask implements Callback2,Stoppable,Runnable
{
 private boolean writeChunk()
 {
  int count = channel.write(source.data,written,remaining);
  written += count;
  remaining -= count;
  // True once every byte has been written; a partial write leaves written and remaining at the
  // next position.
  return remaining <= 0;
 }

 public boolean flushChunk()
 {
  boolean done;

  // Not done while more than limit bytes are still to be read or any bytes are still to be
  // written.
  if (pending > limit ||
      remaining > 0)
   done = false;
  else
  {
   // The delayed run and the enqueued copy are cancelled before the result is delivered.
   channel.getConfig().cancel(this);
   channel.cancel(this);

   if (channel.isFinished())
    finish(channel.getStatus());
   else
   if (output.startsWith(ChunkedWriter.getBuffer(source)))
   {
    output.skip((long)ChunkedWriter.getBuffer(source).length);
    ChunkedWriter.getTarget(source).onData(output,channel);
   }
   else
   {
    Log2.info("{%]lyF"+channel.getChannelIndex()+"{%]YVa"+channel.getChannelName()+"{%]5jZ"+ChunkedWriter.getTag(source)+"{%]ssR"+output.peekString(40));
    finish(40104);
   }

   done = true;
  }

  return done;
 }

 private void finish(int code)
 {
  if (!finished)
  {
   finished = true;

   // Code 40001 is reported as 40029.
   if (code == 40001)
    code = 40029;

   Session3 target = channel;

   // When the code differs from the channel's status, the target receives a NullChannel that
   // carries the code.
   if (channel.getStatus() != code)
    target = new NullChannel(channel.getConfig(),code,channel.getChannelName(),channel.getChannelIndex());

   channel.close();
   ChunkedWriter.getTarget(source).onData(null,target);
  }
 }

 private boolean readChunk()
 {
  boolean ok = false;

  int count = channel.read(output,pending);

  // A negative count closes the channel and leaves ok false.
  if (count < 0)
   channel.close();
  else
  {
   // Reading can stop once the outstanding count reaches limit.
   if ((pending -= count) <= limit)
    ok = true;
  }

  return ok;
 }

 public void onReady2()
 {
  if (readChunk())
  {
   channel.setWriteHandler(this);
   flushChunk();
  }
 }

 public void stop()
 {
  if (writeChunk())
  {
   channel.removeListener(this);
   flushChunk();
  }
 }

 void start()
 {
  output.ensureWritable(pending);

  if (source.data != null &&
      !writeChunk())
   channel.addListener(this);

  // If start already finished both the write and the read, no handlers are installed.
  if (!readChunk())
   channel.setReadyHandler(this);

  if (!flushChunk())
  {
   // If not already done, it arms the delayed run and also enqueues itself on the channel.
   channel.getConfig().postDelayed(3000L,this);
   channel.enqueue((Runnable)this);
  }
 }

 WriteTask(ChunkedWriter source2,OctoBuffer output2,Session3 channel)
 {
  source = source2;
  written = 0;
  limit = Math.max(0,source.count-source.offset);
  output = output2;
  this.channel = channel;
  remaining = source.data != null ? source.data.length : 0;
  // Example: a buffer of 4, offset 2 and count 10 give limit 8. With output.describe() at 0,
  // pending is 14, so reading continues until pending reaches 8, after 6 bytes.
  pending = Math.max(0,ChunkedWriter.getBuffer(source).length+source.offset+limit-output.describe());
 }

 public void run()
 {
  channel.getConfig().cancel(this);
  // A channel that is still running ends with 40105; otherwise the channel's own status is passed
  // on.
  if (channel.isRunning())
   finish(40105);
  else
   finish(channel.getStatus());
 }

 final ChunkedWriter source;
 int written;
 final int limit;
 final OctoBuffer output;
 final Session3 channel;
 int remaining;
 int pending;
 private boolean finished;
}
