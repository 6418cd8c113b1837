/*
 * Runs when a transfer session finishes. On any status other than 40001 it dispatches 40100 to the
 * owning secure session. On 40001 it stores the connection, wraps it in a client-side TLS
 * connection and starts that handshake with the owner's timeout task and a 10000 value.
 */
package prirono;

public class ConnectCompletion implements Runnable {

    final SecureSession owner;
    private final TransferSession result;

    @Override
    public void run() {
        if (result.getStatus() != 40001) {
            SecureSession.dispatch(owner, 40100);
        } else {
            SecureSession.setConnection(owner, result.getResultNow());
            // The handshake has to be built after setConnection, because it reads the connection
            // back from the owner.
            SecureSession.setHandshake(owner, new TlsConnection(SecureSession.getSslWrapper(owner), SecureSession.getConnection(owner), "client"));
            SecureSession.startTimedWith(owner, SecureSession.getHandshake(owner), SecureSession.getTimeoutTask(owner), 10000);
        }
    }

    ConnectCompletion(SecureSession owner, TransferSession result) {
        this.owner = owner;
        this.result = result;
    }
}
