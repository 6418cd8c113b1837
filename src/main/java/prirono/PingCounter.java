package prirono;

import prirono.util.MathUtils;

public final class PingCounter
{
 /**
  * Returns -1 when too many pings are still outstanding. Otherwise it returns the reserved number,
  * which stays the same until stamp clears it.
  */
 long nextSequence(int mode)
 {
  long seq = -1L;

  if (lastSeq != -1)
   seq = lastSeq;
  else
  {
   int missing = (int)counter.rangeSize();
   // The limit on outstanding pings is 150 in mode 2 and 200 in mode 1; any other mode never hits
   // a limit.
   if (missing >= 150 && mode == 2 ||
       missing >= 200 && mode == 1) {}
   else
   {
    // Reserves the window's upper value and advances upper by one.
    lastSeq = counter.getUpper();
    counter.setUpper(lastSeq+1);
    seq = lastSeq;
   }
  }
  return seq;
 }

 void reset()
 {
  counter.requestMissing();
 }

 long getWindow()
 {
  return Math.min(counter.lowestRecent(),getCapacity()-1);
 }

 PingCounter(LogOptions opts)
 {
  counter = new ReceiveWindow(4,0,256,false,false," Ping:",opts);
 }

 void stamp(DataPacket dp)
 {
  // Only the low byte fits in the packet. Example: an upper value of 300 gives 299 & 0xff, which
  // is 43. Clearing lastSeq makes the next call reserve a new number.
  dp.ping = (byte)(counter.getUpper()-1 & 0xff);
  lastSeq = -1;
 }

 String describe()
 {
  return counter.describe();
 }

 int sizeOf(DataPacket dp)
 {
  // The pong byte is read as unsigned (0 to 255) before the window receives it.
  return counter.receive(MathUtils.unsigned(dp.pong),false);
 }

 long getCapacity()
 {
  return counter.getLower();
 }

 long getIndex()
 {
  return counter.getUpper();
 }

 private ReceiveWindow counter;
 private long lastSeq = -1L;
}
