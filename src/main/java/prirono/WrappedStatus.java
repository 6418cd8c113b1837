/*
 * Status report that forwards each query to delegate(), calling it anew every time; isReady is
 * true for a failure code, and isClosed is true for any code that is not a running code.
 */
package prirono;

public abstract class WrappedStatus implements StatusReport{
   @Override
   public final int getCode() {
      return this.delegate().getCode();
   }

   @Override
   public final boolean isReady() {
      return StatusCodes.isFailureCode(this.delegate().getCode());
   }

   @Override
   public final String getMessage() {
      return this.delegate().getMessage();
   }

   protected abstract StatusReport delegate();

   @Override
   public final boolean isClosed() {
      return !StatusCodes.isRunningCode(this.delegate().getCode());
   }
}
