package prirono;

/**
 * Base of the statistics sessions: a status that runs (10000) until shut down (40004).
 */
public abstract class SessionBase implements StatusReport {
    protected int status = 10000;

    @Override
    public final int getCode() {
        return status;
    }

    @Override
    public final String getMessage() {
        return StatusCodes.describeCode(status);
    }

    @Override
    public final boolean isReady() {
        return StatusCodes.isFailureCode(status);
    }

    @Override
    public final boolean isClosed() {
        return StatusCodes.isRunningCode(status);
    }
}
