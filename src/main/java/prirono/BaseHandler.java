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

    /**
     * Only 40001 counts as connected.
     */
    public final boolean isConnected() {
        return status == 40001;
    }

    /**
     * A task that finishes this handler with the given code.
     */
    protected Runnable completion(final int code) {
        return new Runnable() {
            @Override
            public void run() {
                applyStatus(code);
            }

            @Override
            public String toString() {
                return "complete " + BaseHandler.this + " with " + code;
            }
        };
    }

    protected boolean isActive() {
        return StatusCodes.isRunningCode(status);
    }

    /**
     * A task that finishes this handler with the code the given status holder has when it runs.
     */
    protected final Runnable getConfigNullSafe(StatusReport source) {
        return new DeliveryTask(this, null, source);
    }

    /**
     * Shutdown is applying status 40004.
     */
    public void shutdown() {
        applyStatus(40004);
    }
}
