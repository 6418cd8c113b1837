/*
 * MonitorLock whose toString is its owner's string, a space and a label; the owner must not be
 * null.
 */
package prirono;

public class TaggedLock extends MonitorLock {
   private final Object owner;
   private final String label;

   TaggedLock(Object owner, String label) {
      this.owner = owner;
      this.label = label;
   }

   @Override
   public String toString() {
      return this.owner.toString() + " " + this.label;
   }
}
