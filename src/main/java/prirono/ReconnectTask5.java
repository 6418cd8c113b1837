/*
 * Runnable that restarts an unfinished HTTP request session on a route.
 */
package prirono;

public class ReconnectTask5 implements Runnable {
    final HttpRequestSession owner;

    @Override
    public void run() {
        if (!owner.isFinished()) {
            // With no response yet and a ready connection, caching is turned off and the active
            // connection is dropped before restarting on its route. Otherwise the session restarts
            // on the current connection's route unchanged.
            if (HttpRequestSession.getResponse(owner) == null && owner.connectionReady) {
                Log2.log((Object) (this + "{%]8oX" + owner.activeConnection), 15, "{%]kc4");
                owner.allowCache = false;
                // The route is read before activeConnection is cleared, because afterwards it can
                // no longer be reached.
                ResolvableNode node = owner.activeConnection.route;
                owner.activeConnection = null;
                HttpRequestSession.startWith(owner, node);
            } else {
                HttpRequestSession.startWith(owner, owner.activeConnection.route);
            }
        }
    }

    ReconnectTask5(HttpRequestSession session) {
        owner = session;
    }
}
