package prirono;

import java.util.ArrayList;

/**
 * Makes the statistics backends of a Session, each on a scheduler of the executor's scope, and
 * shuts them down with it.
 */
public final class SessionCore {
    final Connection2 config;
    final ConfigBase context;
    private final ArrayList<SessionBackend> states = new ArrayList<SessionBackend>();
    private boolean closed;

    SessionCore(Connection2 config, ConfigBase context) {
        this.config = config;
        this.context = context;
    }

    /**
     * A new backend; one made after shutdown is shut down at once.
     */
    public SessionBackend createState(Object[] params) {
        SessionBackend state = new HostBackend(this, params, config.getScope().newScheduler());
        synchronized (states) {
            if (!closed) {
                states.add(state);
                return state;
            }
        }
        state.shutdown();
        return state;
    }

    /**
     * The scheduler of the newest backend still open, or null when there is none.
     */
    StatusReport getPending() {
        synchronized (states) {
            return states.isEmpty() ? null : HostBackend.hostOf((HostBackend) states.get(states.size() - 1));
        }
    }

    public void shutdown() {
        SessionBackend[] all;
        synchronized (states) {
            closed = true;
            all = states.toArray(new SessionBackend[states.size()]);
            states.clear();
        }
        for (int i = 0; i < all.length; i++) {
            all[i].shutdown();
        }
    }
}
