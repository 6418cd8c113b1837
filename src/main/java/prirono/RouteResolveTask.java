package prirono;

/**
 * State 40001 builds one route per resolved address of the parent and expects that many segments.
 * Any other state fails the source with 40017.
 */
public class RouteResolveTask implements Runnable {
	final MediaSource owner;
	private final AddressResolver socket;

	@Override
	public void run() {
		if (!owner.isFinished()) {
			if (socket.getStatus() == 40001) {
				MediaSource.setSegments(owner, HttpRoute.createRoutesFor(socket,
						MediaSource.getParent(owner)));
				owner.init(MediaSource.getSegments(owner).length);
			} else {
				MediaSource.applyStatus(owner, 40017);
			}
		}
	}

	RouteResolveTask(MediaSource source, AddressResolver resolver) {
		owner = source;
		socket = resolver;
	}
}
