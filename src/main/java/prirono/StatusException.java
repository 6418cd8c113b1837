/*
 * Checked exception that carries a TimeSynchronizer in its package-visible status field.
 */
package prirono;

public final
      class StatusException
      extends
      Exception
{
   final TimeSynchronizer status;

   public
   StatusException(TimeSynchronizer status)
   {
      this.status = status;
   }
}
