/*
 * Keeps the set of registered sessions under a monitor lock. add and remove assert that the set
 * actually changed, so adding a duplicate or removing an unknown session fails the check.
 */
package prirono;

import prirono.collection.util.ObjectSet;

public final class ObjectRegistry
{
 void remove(Session session)
 {
  synchronized (lock)
  {
   Assert.check(queue.remove(session));
  }
 }

 void add(Session session)
 {
  synchronized (lock)
  {
   Assert.check(queue.add(session));
  }
 }

 final ResolverChain listeners = new ResolverChain();
 private final MonitorLock lock = MonitorLock.create(this);
 private final ObjectSet queue = new ObjectSet();
}
