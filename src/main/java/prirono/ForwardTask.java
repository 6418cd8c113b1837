/*
 * Runnable that passes one transfer's outcome on to another. A present result is wrapped in a
 * ThrottledStream using the owner's shape and delivered to the target. Otherwise the source is
 * refreshed and its code becomes the target's failure.
 */
package prirono;

public class ForwardTask implements Runnable {
    final ShapedExpression owner;
    private final TransferSession source;
    private final TransferSession target;

    ForwardTask(ShapedExpression expression, TransferSession source, TransferSession target) {
        owner = expression;
        this.source = source;
        this.target = target;
    }

    @Override
    public void run() {
        Session3 session = source.getResultNow();
        if (session != null) {
            ThrottledStream stream = new ThrottledStream(session, owner.shape);
            target.handleResult(stream);
        } else {
            source.refresh();
            target.fail(source.getCode());
        }
    }
}
