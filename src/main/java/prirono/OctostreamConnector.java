package prirono;

/**
 * A task that sets up the connection of a protocol factory. It holds the state of the attempt;
 * work that waits for the attempt is queued on it and runs once it is done.
 */
public abstract class OctostreamConnector extends AsyncStateBase {

    protected OctostreamConnector() {
        super();
    }
}
