/*
 * Runnable that passes one stored frame to a response handler's handleResponse when run.
 */
package prirono;

class DeliverTask
      implements
      Runnable
{
   final ResponseHandler result;

   private final
   AbstractFrame value;

   DeliverTask(ResponseHandler result,AbstractFrame value)
   {
      this.result = result;
      this.value = value;
   }

   public
   void run()
   {
      result.handleResponse(value);
   }
}
