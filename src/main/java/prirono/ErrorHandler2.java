package prirono;

/** Reports errors raised by tasks of a connection and aborts the connection. */
public class ErrorHandler2 implements ErrorHandler {
    final Connection2 owner;
    private boolean failed;


    ErrorHandler2(Connection2 c) {
       this.owner = c;
       this.failed = false;
    }

    /**
     * The first error aborts the owner with 40025; every later error aborts it without a status.
     * Each time the owner is marked finished and not failed.
     */
    @Override
    public void onError(Throwable t) {
        OctoThread2.current().handleError(t);
        owner.failed = false;
        owner.finished = true;
        if (!failed) {
            Connection2.abort(owner, 40025);
            failed = true;
        } else {
            Log2.log((Object) "{%]V6l", 138, "{%]H5i");
            Connection2.abort(owner);
        }
    }
}
