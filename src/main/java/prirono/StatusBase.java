package prirono;

/**
 * The code starts at 10000. isReady and isClosed are both derived from it, so state changes only
 * through code.
 */
public abstract class StatusBase
        implements StatusReport {
    protected int code = 10000;

    @Override
    public final boolean isReady() {
        return StatusCodes.isFailureCode(this.code);
    }

    @Override
    public String getMessage() {
        return StatusCodes.describeCode(this.code);
    }

    @Override
    public final int getCode() {
        return this.code;
    }

    @Override
    public final boolean isClosed() {
        return StatusCodes.isRunningCode(this.code);
    }
}
