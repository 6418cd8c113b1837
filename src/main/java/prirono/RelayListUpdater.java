/*
 * Runnable that refreshes a directory client's server list from a finished address lookup, then
 * notifies the client. On success each resolved address becomes two HTTP routes to "/octodir", and
 * the client's next-update time is pushed further out.
 */
package prirono;

public class RelayListUpdater implements Runnable {
   final DirectoryClient client;
   private final AddressResolver resolver;

   @Override
   public void run() {
      // Sets a short next-update time that failures keep; success extends it below.
      client.lastTime = client.scheduler.currentTime() + 10L;
      // Any status other than 40001 is logged, and the old list is kept.
      if (resolver.getStatus() != 40001) {
         Log2.log((Object)("{%]Qqw" + StatusCodes.describeCode(resolver.getStatus())), 12, "{%]Yqg");
      } else {
         IpAddress[] addresses = resolver.allAddresses();
         if (addresses.length != 0) {
            // A non-empty result adds 7200000 to the next-update time.
            client.lastTime += 7200000L;
            // Each address is tried on port 80 and on port 443.
            HttpRoute[] addrs = new HttpRoute[addresses.length * 2];

            for(int i = 0; i < addresses.length; ++i) {
               addrs[i * 2] = new HttpRoute(new HostPort2(addresses[i], 80), "/octodir", null, 0);
               addrs[i * 2 + 1] = new HttpRoute(new HostPort2(addresses[i], 443), "/octodir", null, 0);
            }

            client.state = ServerAddressSet.of(addrs);
         } else {
            Log2.log((Object)"{%]6Mg", 12, "{%]Yqg");
         }
      }

      // Runs on every path, including failure.
      DirectoryClient.relayListUpdated(client);
   }

   RelayListUpdater(DirectoryClient client, AddressResolver resolver) {
      this.client = client;
      this.resolver = resolver;
   }
}
