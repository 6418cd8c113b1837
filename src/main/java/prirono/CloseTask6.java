/*
 * Copies every entry of the resolver's name map into its host map, then finishes the resolve.
 */
package prirono;

public class CloseTask6 implements Runnable {
   final AddressResolver owner;

   @Override
   public void run() {
      AddressResolver.hostMapOf(this.owner).putAll(AddressResolver.nameMapOf(this.owner));
      AddressResolver.finishResolve(this.owner);
   }

   CloseTask6(AddressResolver resolver) {
      this.owner = resolver;
   }
}
