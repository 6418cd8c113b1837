/*
 * Opens a reader on a TCP address's target through a channel session. computeType returns 40001,
 * or 40102 on IOException. onIdle then either shuts down any opened stream and fails the watcher
 * with the status, or binds the stream to the watcher, starts it and installs a RetryTask4 as the
 * stream's handler.
 */
package prirono;

import java.io.IOException;

import prirono.util.Tasks;

public class RouteConnectTask extends NamedOperation {
	ReadyStream response;
	final ConnectionFactory7 outer;
	private final FilteredBase callback;
	private final ChannelSession connector;
	private final TcpAddress2 route;

	@Override
	protected int computeType() {
	    int result;
	    try {
	        response = connector.openReader(route.target, route.reuseAddr);
	        result = 40001;
	    } catch (IOException e) {
	        Log2.report(e, "{%]wtd" + route, 15,
	                "{%]0hJ");
	        result = 40102;
	    }

	    return result;
    }

	@Override
	protected void onIdle() {
	    if (status != 40001) {
	        if (response != null) {
	            response.shutdown();
	        }
	        callback.fail(status);
	    } else {
	        RetryTask4 retry = new RetryTask4(this, callback);
	        callback.bindChannel(response);
	        callback.start();
	        response.setHandler(retry);
	    }
	}

	RouteConnectTask(ConnectionFactory7 factory,
	    Connection2 context, String name, FilteredBase watcher,
	                 ChannelSession channelSession, TcpAddress2 address) {
	    super(context, name);
	    this.outer = factory;
	    this.callback = watcher;
	    this.connector = channelSession;
	    route = address;

	    // The watcher is subscribed at construction, before any open attempt.
	    subscribe(watcher);
	}
}
