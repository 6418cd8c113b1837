/*
 * Builds a new CongestionWindow on each create call and, when constructor arguments were given,
 * passes them to its dispatch before returning it.
 */
package prirono;

class ConfiguredFactory
      implements
      SessionFactory
{
   private final Object[] args;

   ConfiguredFactory(Object[] args)
   {
      this.args = args;
   }

   @Override
   public
   DataChannel create(LogOptions o,ConnectionSettings a,Clock clock)
   {
      CongestionWindow r = new CongestionWindow(o, a, clock);
      if (args != null)
      {
         r.dispatch(args);
      }
      return r;
   }
}
