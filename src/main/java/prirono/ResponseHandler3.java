/*
 * Stop hook for a stream session. A failure code from readAvailable goes to pumpBytes. Any other
 * result that differs from the status goes to handleResult, and unless it is 10000 the handler
 * registers itself again on the session's source.
 */
package prirono;

public class ResponseHandler3 implements Stoppable {

    final StreamSession2 parent;

    @Override
    public void stop() {
        int result = parent.readAvailable();
        if (StatusCodes.isFailureCode(result)) {
            StreamSession2.pumpBytes(parent, result);
        } else if (result != parent.getStatus()) {
            StreamSession2.handleResult(parent, result);
            if(result != 10000) {
                parent.addListener(StreamSession2.getSource(parent), this);
            }
        }
    }

    ResponseHandler3(StreamSession2 parent) {
        this.parent = parent;
    }
}
