/*
 * Contract for something driven by ticks, either now or at a given time, and able to reset.
 */
package prirono;

public interface Tickable {
   void tick();

   void tickAt(long time);

   void reset();
}
