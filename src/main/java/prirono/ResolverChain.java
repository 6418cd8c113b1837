/*
 * Keeps a lock-guarded map of request addresses and gives each request a free variant. resolveAll
 * claims the address itself or, if it is taken, a copy carrying a scope id from a shared counter.
 * removeRequest frees an entry. Both notify the done listener after the lock is released.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.IntCounter;
import prirono.util.OneShotListener2;

public final class ResolverChain {
    private final MonitorLock lock = MonitorLock.create(this);
    private final HashArrayMap requestMap = new HashArrayMap();
    final Dispatcher tasks = new Dispatcher();
    private final IntCounter limits = new IntCounter(1);   
    public final OneShotListener2 done = new OneShotListener2();
    
    public void removeRequest(NetAddress request) {
        synchronized(lock) {
            if(requestMap.remove(request)==null) {            
                Log2.log((Object)("{%]7+T" + request),5,"{%]A6X");
            }
        }
        done.run();
    }
    
    /**
     * Tries the address, then the address with the counter's current scope id, then with the next
     * one; a non-null getOrPut means the key is taken. The counter advances only when the current
     * id is taken. Example: counter at 1, with both the plain address and scope 1 taken, gives
     * scope 2. If all three are taken, it logs and returns the original request.
     */
    public NetAddress resolveFirst(HashArrayMap m, NetAddress request, Object key) {
        if(m.getOrPut(request, key) != null) {
            NetAddress candidate = request.withScopeId(limits.get());
            if(m.getOrPut(candidate, key) != null) {
                candidate = candidate.withScopeId(limits.incrementAndGet());
                if(m.getOrPut(candidate, key) != null) {
                    Log2.log((Object)("{%]+HJ" + limits),5,"{%]A6X");
                    return request;
                }
            }
            request = candidate;
        }
        return request;
    }
    
    public NetAddress resolveAll(NetAddress request) {
        synchronized(lock) {
            request = resolveFirst(requestMap, request, request);
        }
        done.run();
        return request;
    }
}
