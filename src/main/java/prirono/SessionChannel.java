package prirono;

/**
 * A channel a Session opened for a request.
 */
public final class SessionChannel {
    final ChannelRequest request;
    final Session session;

    SessionChannel(ChannelRequest request, Session session) {
        this.request = request;
        this.session = session;
    }

    @Override
    public String toString() {
        return request + " on " + session.getConfig();
    }
}
