/*
 * Single-method contract for something that can be stopped.
 */
package prirono;

public interface Stoppable {
   void stop();
}
