package prirono;

import prirono.collection.util.CircularBuffer;

/**
 * Runs when the resolver of a NodeStarter is done: every address found for a node becomes a copy
 * of that node's url with the address as host, added to listeners. done runs last, also when
 * nothing resolved.
 */
class ResolveCallback implements Runnable {
   final NodeStarter owner;
   private final AddressResolver resolver;
   private final Url[] nodes;
   private final CircularBuffer listeners;
   private final Runnable done;

   ResolveCallback(NodeStarter owner, AddressResolver resolver, Url[] nodes, CircularBuffer listeners, Runnable done) {
      this.owner = owner;
      this.resolver = resolver;
      this.nodes = nodes;
      this.listeners = listeners;
      this.done = done;
   }

   @Override
   public void run() {
      if (resolver.getStatus() == 40001) {
         for (int i = 0; i < nodes.length; i++) {
            IpAddress[] addresses = resolver.lookup(nodes[i].getHost());
            for (int j = 0; j < addresses.length; j++) {
               Url url = new Url(nodes[i]);
               url.setHost(addresses[j].toHostString());
               listeners.addLast(url);
            }
         }
      }
      done.run();
   }
}
