package prirono;

import prirono.collection.util.Comparators;
import prirono.collection.util.KeyComparator;

/**
 * Compares two TimedPackets by startTime first, then by the sequence number (priority) their
 * scheduler gave them
 */
public class WbComparator implements KeyComparator {
   WbComparator() {
   }

   @Override
   public int compare(Object o1, Object o2) {
      TimedPacket wb1 = (TimedPacket)o1;
      TimedPacket wb2 = (TimedPacket)o2;
      // Equal start times fall back to index, so packets with distinct indexes never compare
      // equal.
      int rc = Comparators.compareLongs(wb1.startTime, wb2.startTime);
      return rc == 0?Comparators.compareInts(wb1.priority, wb2.priority):rc;
   }
}
