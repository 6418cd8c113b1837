package prirono;

/**
 * A request whose outcome is read once it has ended: a status code and, for an OK code, the
 * response it brought (see ResultCollector).
 */
public class PendingRequest {
    int result;
    ResponseEntry response;

    public int getResult() {
        return result;
    }

    public ResponseEntry getResponse() {
        return response;
    }
}
