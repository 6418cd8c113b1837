package prirono;

import java.util.ArrayList;

/**
 * Keeps the open Sessions of a configuration.
 */
public class SessionManager {
    final ConfigBase context;
    private final ArrayList<Session> sessions = new ArrayList<Session>();

    public SessionManager(ConfigBase context) {
        this.context = context;
    }

    public void register(Session session) {
        synchronized (sessions) {
            sessions.add(session);
        }
    }

    public void unregister(Session session) {
        synchronized (sessions) {
            sessions.remove(session);
        }
    }
}
