/*
 * Base class for objects tracked by an integer status code that starts at 10000; subclasses decide
 * through applyStatus how a new code is taken. isConnected is true only for 40001, and shutdown
 * requests code 40004.
 */
package prirono;

public abstract class StatusBase2 extends Disposable
    {
    protected abstract boolean applyStatus(int statusCode);
    protected int status=10000;
    public final boolean isConnected() {return (status==40001);}
    public final int getCode() {return status;}
    public final boolean isReady() {return StatusCodes.isFailureCode(status);}
    public final String getMessage() {return StatusCodes.describeCode(status);}
    public final boolean isClosed() {return StatusCodes.isRunningCode(status);}
    public void shutdown() {applyStatus(40004);} 
    }
