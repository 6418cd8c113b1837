package prirono;

import java.util.ArrayList;

/**
 * Makes the state machines of a Session and shuts them down with it.
 */
public final class SessionCore {
    final Connection2 config;
    final ConfigBase context;
    private final ArrayList<StateMachine> states = new ArrayList<StateMachine>();
    private boolean closed;

    SessionCore(Connection2 config, ConfigBase context) {
        this.config = config;
        this.context = context;
    }

    /**
     * A new state machine; one made after shutdown is shut down at once.
     */
    public StateMachine createState(Object[] params) {
        StateMachine state = new StateMachine();
        synchronized (states) {
            if (!closed) {
                states.add(state);
                return state;
            }
        }
        state.shutdown();
        return state;
    }

    public void shutdown() {
        StateMachine[] all;
        synchronized (states) {
            closed = true;
            all = states.toArray(new StateMachine[states.size()]);
            states.clear();
        }
        for (int i = 0; i < all.length; i++) {
            all[i].shutdown();
        }
    }
}
