/*
 * Shares one stream per route among listeners, each registered under a 16-bit id. Groups live in
 * the pool's pingLatency map, guarded by pool.pingLatencyTimer; when both locks are held the timer
 * is taken before lock. attach finds or creates a group and allocates ids, and the group runs on
 * the connection executor, first to open the stream and then to forward its status to each
 * listener. A state change detaches all listeners, gives them the new status and shuts the stream.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

public final class StreamGroup extends StateMachine implements ReadyCheck,Runnable{

	@Override
	public boolean isActive(){
		return true;
	}

	@Override
	public void run(){
		// The first run opens the stream and queues this object on it, so run is called again with
		// the stream's result.
		if(handle==null){
			handle=route.openStream(context,this);
			offer(handle);
			handle.enqueue((Runnable)this);
			handle.attach(this);
		}else{
			int rs=handle.getCode();
			if(StatusCodes.isFailureCode(rs)){
				applyStatus(rs);
			}else{
				if(rs!=10005){
					// If the stream reached a different node and the route has descendants, the
					// group is re-registered under the node reached.
					if((route!=handle.getNode())&&route.hasAnyDescendant()){
						route=handle.getNode();
						synchronized(pool.pingLatencyTimer){
							pool.pingLatency.put(route,this);
						}
					}
					swapState(10000);
					Object[] hst;
					int a=0;
					synchronized(lock){
						// Listeners are copied under the lock and notified outside it.
						hst=listeners.valuesArray();
					}
					while(a<hst.length){
						((FilteredBase)hst[a]).postStatus(rs,route);
						a++;
					}
				}
			}
		}
	}

@Override
	public void onData(OctoBuffer data,Session3 session){
		int no=-1;
		// When the session's route maps to an id, a 2-byte id header is written first; a short
		// write shuts the session.
		if(idMap!=null){
			Object v;
			synchronized(lock){
				v=idMap.lookup(session.requestRoute());
			}
			if(v!=null){
				// Masking turns the stored Short back into 0..65535, so (short)-25536 becomes
				// 40000.
				no=((Short)v).shortValue()&0xffff;
				OctoBuffer hdr=new OctoBuffer(2);
				hdr.writeShort(no);
				if(session.write((ByteSource)hdr)!=2){
					Log2.log("{%]CrP"+session,138,"{%]ZSx");
					session.shutdown();
					return;
				}
			}
		}
		// Reads a 2-byte prefix, with a 5000 timeout unless already done, and passes it to
		// ResponseHandler2.
		PrefixReader conn=new PrefixReader(session,2);
		conn.start();
		if(!conn.isDone()){
			conn.scheduleAfter(5000);
		}
		conn.enqueue(new ResponseHandler2(this,conn,session,no));
	}


	public void removeAll(int[] ids){
		int a=0;
		while(a<ids.length){
			removeId(ids[a]);
			a++;
		}
	}

static boolean isBlocked(StreamGroup grp,int c){
	return grp.applyStatus(c);
}

	public void removeId(int id){
		synchronized(lock){
			listeners.remove(new Short((short)id));
			// When the last id is removed, a ConnectionCheck runs on the connection's executor.
			if(!listeners.isEmpty()){
				return;
			}
		}
		context.connection.execute(new ConnectionCheck(this));
	}

static FilteredBase[] detachAll(StreamGroup grp,boolean detach){
	return grp.detachListeners(detach);
}



private int allocateId(int id,FilteredBase handler,ShortIdGenerator gen){
	if(isRunning()){
		Short idx;
		synchronized(lock){
			// 99999 asks for any free id: from gen.current(), gen.next() is tried until an unused
			// one is found, refused once 21834 ids exist. 88888 signals failure.
			if(id==99999){
				if(listeners.size()>=21834){
					Log2.log("{%]YSg"+route+"{%]wRH",10,"{%]ZSx");
					return 88888;
				}
				int nx=gen.current();
				for(;;){
					idx=new Short((short)nx);
					if(!listeners.contains(idx)){
						break;
					}
					nx=gen.next();
				}
			}else{
				// An explicit id is cut to a short, so 70000 becomes 4464, and is refused if
				// taken.
				idx=new Short((short)id);
				if(listeners.contains(idx)){
					Log2.log("{%]K8Y"+route+"{%]ZAC"+
									id+"{%]W1u",12,"{%]ZSx");
					return 88888;
				}
			}
			listeners.put(idx,handler);
		}
		if(pool.socketSettings.logEnabled){
			Log2.log("{%]RBU"+idx+"{%]ao5"+route,15,"{%]ZSx");
		}
		return idx.intValue();
	}
	Log2.log("{%]tKj"+route,5,"{%]ZSx");
	return 88888;
}

private FilteredBase[] detachListeners(boolean detach){
	synchronized(pool.pingLatencyTimer){
		FilteredBase[] currentListeners;
		synchronized(lock){
			// With detach set and listeners present, nothing changes and null is returned;
			// otherwise all listeners are removed and returned, the group leaves the pool map if
			// still mapped, and the stream is shut down.
			if(!detach||listeners.isEmpty()){
				currentListeners=new FilteredBase[listeners.size()];

				listeners.copyValuesTo(currentListeners);
				listeners.clear();
			}else{
				return null;
			}
		}
		if(pool.pingLatency.lookup(route)==this){
			pool.pingLatency.remove(route);
		}
		if(handle!=null){
			handle.shutdown();
		}
		return currentListeners;
	}
}

static MonitorLock getLock(StreamGroup grp){
	return grp.lock;
}


static ResolvableNode getRoute(StreamGroup grp){
	return grp.route;
}

	@Override
	protected void onStateChange(int rc){
		FilteredBase[] l;
		// Passing false always empties the group, so every former listener gets the new status.
		l=detachListeners(false);
		status=rc;
		if(l!=null){
			for(int a=0;a<l.length;a++){
				FilteredBase ls=l[a];
				ls.setStatus(rc);
			}
		}
	}

static SocketSystem getPool(StreamGroup grp){
	return grp.pool;
}




public static void attach(ConnectionContext context,ResolvableNode route,
													int[] requestedIds,FilteredBase listener){
	SocketSystem pool=context.system;
	// Groups are found by the rebound route; one whose route has descendants is not registered, so
	// later callers do not share it.
	ResolvableNode rt=route.rebind(TransformOption.strictPolicy);
	synchronized(pool.pingLatencyTimer){
		StreamGroup grp;
		Object v=pool.pingLatency.lookup(rt);
		if(v instanceof StreamGroup){
			grp=(StreamGroup)v;
		}else{
			grp=new StreamGroup(context,rt);
			if(!rt.hasAnyDescendant()){
				pool.pingLatency.put(rt,grp);
			}
		}
		int ap=0;
		for(;ap<requestedIds.length;ap++){
			int id=grp.allocateId(requestedIds[ap],listener,context.ids);
			// On a failed id, ids already taken for this listener are removed and it fails with
			// 40106.
			if(id==88888){
				for(int rb=0;rb<ap;rb++){
					grp.removeId(requestedIds[rb]);
				}
				listener.fail(40106);
				return;
			}
			// Assigned ids are written back into the caller's array.
			if(requestedIds[ap]==99999){
				requestedIds[ap]=id;
			}
		}
		listener.postStatus(grp.status,grp.route);
		listener.enqueue(new IndexedTask(grp,requestedIds));
	}
}


static prirono.collection.util.HashArrayMap getListeners(StreamGroup grp){
	return grp.listeners;
}

		private final HashArrayMap listeners=new HashArrayMap();

private ResolvableNode route;
private HashArrayMap idMap=null;
private StreamNode handle=null;
private final SocketSystem pool;
private final MonitorLock lock=MonitorLock.create(this);
private final ConnectionContext context;

private StreamGroup(ConnectionContext context,ResolvableNode route){
	super();
	this.context=context;
	this.pool=context.system;
	this.route=route;
	// Starts in state 10005 and schedules run on the connection's executor to open the stream.
	swapState(10005);
	context.connection.execute(this);
}

}
