/*
 * Registers Counter children in a set and in a multi-value map under each of their args, and keeps
 * an array of MinMaxTracker handlers that it pushes into every TimedEvent child. The constructor
 * starts host.tasks with this set, and shutdown stops them. attach resolves an address through
 * host and records the counter, and detach undoes each of those steps. Adding or removing a
 * handler replaces the whole array and then updates the children. At shutdown, any children or
 * routes still present are logged and the children are closed.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.MultiValueMap;
import prirono.collection.util.ObjectSet;
import prirono.util.IdAllocator;
import prirono.util.PropertyDump;

public final class ChannelSet implements Finishable {
	Connection2 owner;
	final IdAllocator registry = new IdAllocator();
	final ObjectSet children = new ObjectSet();
	final MultiValueMap routes = new MultiValueMap();
	final ObjectSet listeners=new ObjectSet();
	/**
	 * Replaced with a new array on every change and never written in place, so an array already
	 * given to a TimedEvent child stays as it was.
	 */
	MinMaxTracker[] handlers=new MinMaxTracker[0];

	public final ResolverChain host;
	public SchedulingHost newSession(Object[] info) {
		return new SchedulingHost(this,info);
	}

	public ChannelSet(Connection2 context, ResolverChain host) {
		this.owner=context;
		this.host=host;
		host.tasks.startAll(this);
	}

	private final ObjectSet bindings=new ObjectSet();

	void addHandler(ChannelSession2 binding, MinMaxTracker handler) {
		bindings.add(binding);
		if (handler!=null) {
			// Copy-on-write growth: with two handlers, a new array of three is made, the old two
			// are copied, and the new handler goes to index 2.
			MinMaxTracker[] list = new MinMaxTracker[handlers
			                                         .length + 1];
			System.arraycopy(handlers, 0, list, 0, handlers.length);
			list[list.length - 1] = handler;
			this.handlers = list;
			notifyChildren(handler);
		}		
	}

	void detach(Counter counter) {
		for(Cursor iterator=bindings.iterator6();iterator.hasNext();) {
			ChannelSession2 binding=(ChannelSession2)iterator.next();
		}
		// Undoes attach: the host request is dropped, then the counter leaves children and each
		// routes entry that attach stored under its args.
		host.removeRequest(counter.target);
		this.children.remove(counter);
		if(counter.args!=null) {
			for(int i=0;i<counter.args.length;i++) {
				Assert.checkQuiet(this.routes.remove(counter.args[i], counter));
			}
		}
	}

	NetAddress attach(Counter counter, NetAddress address) {
		// The address is resolved through host before the counter is recorded, and the resolved
		// address is what the caller gets back.
		NetAddress dnsAdr = host.resolveAll(address);
		children.add(counter);
		if (counter.args!=null) {				
			for (int i = 0; i < counter.args.length; i++) {
				// There is one routes entry per arg, so a counter with three args can be found
				// under three keys.
				routes.put(counter.args[i], counter);					
			}		
		}
		for(Cursor iterator=bindings.iterator6();iterator.hasNext();) {
			ChannelSession2 binding=(ChannelSession2)iterator.next();
		}
		return dnsAdr;
	}

	private void notifyChildren(MinMaxTracker handler) {
		for(Cursor iterator=children.iterator6();iterator.hasNext();) {
			Counter counter=(Counter)iterator.next();
			if (counter instanceof TimedEvent) {
				TimedEvent event = (TimedEvent) counter;
				event.handlers = handlers;
				if (handler!=null) {
					event.addHandler(handler);						
				}
			}
		}
	}

	void removeHandler(ChannelSession2 binding, MinMaxTracker handler) {
		bindings.remove(binding);
		if (handler!=null) {
			int pos = 0;
			// Linear search by equals; only the first matching handler is removed.
			while (pos<handlers.length && 
					!handlers[pos].equals(handler)){						
				pos++;						
			}
			// When the handler is not found, this logs and returns, leaving handlers and children
			// unchanged.
			if (pos==handlers.length) {
				Log2.log((Object) "{%]LCl", 5, "{%]A6X");
				return;
			}
			MinMaxTracker[] list = new MinMaxTracker[handlers
			                                         .length - 1];
			// The two copies skip pos: with length 4 and pos 1, the new length is 3, [0] is
			// copied, then handlers[2..3] go to list[1..2] (3 - 1 = 2 items).
			System.arraycopy(handlers, 0, list, 0, pos);
			System.arraycopy(handlers, pos + 1, list, pos,
					list.length - pos);
			handlers = list;
			// null tells notifyChildren to give the children the shorter array without adding any
			// handler.
			notifyChildren(null);
		}		
	}

	@Override
	public void shutdown() {
		host.tasks.stopAll(this);
		// Leftover entries are logged at level 10 if the owner is done, otherwise at level 5, and
		// the children are then closed from a CircularBuffer copy of the set.
		if (!children.isEmpty() || !routes.isEmpty()) {
			Log2.log((Object) new StringBuilder("{%]RER")
			.append("{%]R2+")
			.append(PropertyDump.describe(children))
			.toString(), owner.isDone()?10:5, "{%]A6X");
			ResourceCloser.closeAll(new CircularBuffer(children));			
		}		
	}

}
