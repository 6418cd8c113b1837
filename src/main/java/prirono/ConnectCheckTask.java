/*
 * Checks the owner poll connection once its handshake request should have completed, and does
 * nothing if the owner has already finished. If the connection dropped, the owner fails with the
 * connection's status. A 200 response takes a non-empty client id header, moves sends to a
 * per-client route, marks the owner connected and ready, and starts polling. Any other response,
 * or no response at all, fails the owner with 40104.
 */
package prirono;

public class ConnectCheckTask implements Runnable {
	final HttpPollConnection owner;

	ConnectCheckTask(HttpPollConnection connection) {
		owner = connection;
	}

    @Override
    public void run() {
		if (!owner.isFinished()) {
			if (!owner.connection.isConnected()) {
				Log2.log((Object) ("{%]THg" + owner + "{%]KIN"
						+ owner.connection + "{%]35G"
						+ StatusCodes.describeStatus(owner.connection)),
						10, "{%]Rt/");
				owner.fail(owner.connection.getStatus());
			} else if (owner.connection.getBuffer() != null) {
				HttpResponse response = owner.connection.getBuffer();
				if (response.getStatusCode() == 200) {
					Log2.log((Object) (owner + "{%]KmV\n" + response
							+ "\n{%]GGu"
							+ owner.requestRoute()),
							15, "{%]Rt/");
					String clientId = response.getHeader("octo-http10-clientid");
					if (clientId != null && clientId.length() > 0)
						owner.setClientId(clientId);
					// The send path is the base path plus "/" plus whatever clientId the owner
					// holds; for example "/poll" with id "abc" gives "/poll/abc". A missing or
					// empty header leaves the earlier id in place.
					owner.sendRoute = owner.baseRoute
							.withPath(owner.baseRoute.path
									+ "/" + owner.clientId);
					owner.setConnected(true);
					owner.ready = true;

					// Output queued before the connection became ready is written before polling
					// starts.
					if (owner.pendingOutput != null)
						owner.output().write(owner.pendingOutput);

					// The first poll runs after 5000 ms, and its cancel handle is registered as
					// cleanup on the owner.
					owner.getConfig().postDelayed(5000L,
							owner.pollTask());
					owner.addCleanup(owner.getConfig().cancelHandle(
							owner.pollTask()));
				} else {
					Log2.log((Object) (owner + "{%]Fo5\n" + response
							+ "\n{%]GGu"
							+ owner.requestRoute()
							+ "{%]w1A"), 10,
							"{%]Rt/");
					owner.fail(40104);
				}
			} else {
				Log2.log((Object) ("{%]THg" + owner + "{%]0C/"
						+ owner.connection + "{%]N9Y"
						+ owner.requestRoute()), 10,
						"{%]Rt/");
				owner.fail(40104);
			}
		}
	}
}
