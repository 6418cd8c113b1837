/*
 * Interface with two callbacks, each given an EventQueue, one for a connection being made and one
 * for it ending.
 */
package prirono;

public interface ConnectionListener {
   void onConnected(EventQueue queue);

   void onDisconnected(EventQueue queue);
}
