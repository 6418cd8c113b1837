package prirono;

import prirono.util.OctoBuffer;

/**
 * Receives the data that arrived with a session, or the session alone.
 */
public interface DataListener {
    public void onData(OctoBuffer data, Session3 session);

    public default void handle(OctoBuffer data, Session3 session) {
        onData(data, session);
    }
}
