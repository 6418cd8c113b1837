package prirono;

/**
 * Runs when the connection of a HandshakeSession is done: a connected session starts the
 * exchange, any other outcome ends the session with the connection's code.
 */
public class ReconnectTask5Stub implements Runnable {
    final HandshakeSession owner;

    ReconnectTask5Stub(HandshakeSession owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TransferSession connection = HandshakeSession.getTransport(owner);
        if (connection.getStatus() == 40001) {
            HandshakeSession.startHandshake(owner);
        } else {
            HandshakeSession.finishSession(owner, connection.getStatus());
        }
    }
}
