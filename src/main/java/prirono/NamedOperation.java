/*
 * Base for operations labelled by a resource path. On start it tries to register itself through
 * tryAdd and, only if that succeeds, starts a BaseTaskRunner named by the label. The static
 * helpers let other classes release a holder, apply a status or replace the runner handle.
 */
package prirono;

public abstract
class NamedOperation
      extends Service2
{
   static
   void invokeCommit(NamedOperation holder, Object slotValue)
   {
      holder.release(slotValue);
   }

   private
   String label;

   private
   OctoThread2 resourceHandle;

   public
   NamedOperation(Connection2 d,String resourcePath)
   {
      super(d);
      this.label = resourcePath;
   }

   @Override
   public final
   String toString()
   {
      return "{%]XGc" + label;
   }

   static
   boolean attemptStep(NamedOperation opHolder,int callerIndex)
   {
      return opHolder.applyStatus(callerIndex);
   }

   /**
    * Starts a runner for this operation while holding it.
    */
   @Override
   protected final
   void onStart()
   {
      if (tryAdd((Object)this))
      {
         resourceHandle = new BaseTaskRunner(this, label);
         resourceHandle.start();
      }
   }

   static
   void setHandle(NamedOperation a,OctoThread2 b)
   {
      a.resourceHandle = b;
   }

   protected abstract
   int computeType();

   /**
    * Status code registered with StatusCodes once, when the class is initialised.
    */
   public static final
   int typeCode = StatusCodes.register(
         "{%]bG1");

}
