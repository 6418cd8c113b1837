/*
 * Runnable that first refreshes the context's connection and then, unless the transfer has been
 * cancelled, opens a frame on the system's stream factory for the request address, with the
 * transfer receiving the outcome.
 */
package prirono;

public class ConnectTask11 implements Runnable {
    private final ConnectionContext owner;
    private final TransferSession result;
    private final ConnectOptions candidate;
    private final TcpAddress2 request;

    @Override
    public void run() {
        owner.connection.update();
        if (!result.isCancelled()) {
            // Options without a target open the frame with a null peer and the flag set to false.
            if (candidate.target != null) {
                owner.system.streams.openFrame(candidate.target.address, candidate.target.secure, request, result);
            } else {
                owner.system.streams.openFrame(null, false, request, result);
            }
        }
    }

    ConnectTask11(ConnectionContext context, TransferSession transfer, ConnectOptions options, TcpAddress2 address) {
        owner = context;
        result = transfer;
        candidate = options;
        request = address;
    }
}
