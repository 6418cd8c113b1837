package prirono;

/**
 * Holds a status code. Codes 10000-39999 mean running, failure codes mean finished; isReady and
 * isClosed are derived from the code as in the other status holders. Starts at 10000.
 */
public abstract class BaseHandler extends Disposable implements StatusReport {
    protected int status = 10000;

    /**
     * Moves the status to the given failure code; returns false when it was already finished.
     */
    protected abstract boolean applyStatus(int code);

    @Override
    public final int getCode() {
        return status;
    }

    public final int getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        return StatusCodes.describeCode(status);
    }

    @Override
    public boolean isReady() {
        return StatusCodes.isFailureCode(status);
    }

    @Override
    public final boolean isClosed() {
        return StatusCodes.isRunningCode(status);
    }

    public final boolean isRunning() {
        return StatusCodes.isRunningCode(status);
    }

    public boolean isFinished() {
        return !StatusCodes.isRunningCode(status);
    }

    public boolean isDone() {
        return isFinished();
    }

    public final boolean isStopped() {
        return isFinished();
    }

    public final boolean isPending() {
        return status == 10003;
    }

    protected boolean isActive() {
        return StatusCodes.isRunningCode(status);
    }

    /**
     * Shutdown is applying status 40004.
     */
    public void shutdown() {
        applyStatus(40004);
    }
}
