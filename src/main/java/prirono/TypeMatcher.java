/*
 * Setting that applies to HTTP routes and to no other node.
 */
package prirono;

public class TypeMatcher extends Setting {
   TypeMatcher(String name, int op) {
      super(name, op);
   }

   @Override
   public boolean isEnabled(Node route) {
      return route instanceof HttpRoute;
   }
}
