/*
 * Reschedulable task that logs the delay whenever the base class accepts a new schedule and
 * otherwise acts like its superclass, keeping its owner session.
 */
package prirono;

public class TimeoutTask3 extends ReschedulableTask {
   final ProxyProbeSession owner;


   @Override
   public boolean scheduleIn(long delay) {
      // Logs only when the superclass reports success.
      boolean scheduled = super.scheduleIn(delay);
      if(scheduled) {
         Log2.log((Object)("{%]pRw" + delay + "{%]kK4"), 15, "{%]K9C");
      }

      return scheduled;
   }

   TimeoutTask3(ProxyProbeSession owner, Connection2 scheduler, Runnable task) {
      super(scheduler, task);
      this.owner = owner;
   }
}
