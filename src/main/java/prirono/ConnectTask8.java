/*
 * Finishes a connect after address resolution, unless the channel is already done. It fails the
 * channel with 40017 when no address resolved. Otherwise it builds a route from the first address
 * and the original port, sets it on the channel, and dispatches with default options and the
 * pending data.
 */
package prirono;

import prirono.util.OctoBuffer;

public class	ConnectTask8 implements Runnable {
	
	@Override
	public void	run() {
		if ( !channel.isDone() ) {
		
			final IpAddress resolved = resolver.firstAddress();
			if ( resolved == null ) {
				channel.fail(40017);
			} else {
				final TcpAddress2 route = new TcpAddress2(
						new HostPort2(resolved,address.getPort()));
				
				channel.setRoute(new HttpRoute(route,owner.path,owner,owner.attributes));
				HttpRoute.dispatchTo(owner,channel,false,route,ConnectOptions.DEFAULT,pending);
			}
		}
	}
	
	ConnectTask8(	final HttpRoute 		owner, 
			  		final RequestBuilder 	channel,
			  		final AddressResolver 	resolver,
			  		final HostPort 			address,
			  		final OctoBuffer 		pending
	) {	
		this.owner    = owner;
		this.channel  = channel;
		this.address  = address;
		this.pending  = pending;
		this.resolver = resolver;
		
	}
	
	final HttpRoute owner;
	private final RequestBuilder channel;
	private final AddressResolver   resolver;
	private final HostPort          address;
	private final OctoBuffer        pending;

}
