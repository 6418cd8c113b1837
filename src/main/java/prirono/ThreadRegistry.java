package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.LinkedNodeList;
import prirono.util.TextBuilder;

/**
 * Pools OctoThread instances for reuse.
 */
public final class ThreadRegistry{

	/**
	 * Returns an idle OctoThread from the pool, or creates and starts a new
	 * OctoThread if none is available or pooling is off.
	 */
	 OctoThread acquire(){
		synchronized(monitor){
			OctoThread thread;
			// An idle thread is already in active and started, so only borrowed is counted.
			if(pooling&&idle.size()!=0){
				++borrowed;
				return (OctoThread)idle.removeFirst();
			}
			// A new thread is added to active, which describeThreads lists, and is started before
			// it is handed out.
			thread=new OctoThread(this);
			active.add(thread);
			thread.start();
			++created;
			++borrowed;
			return thread;
		}
	}

	/**
	 * Puts an OctoThread back into the idle pool, or finishes it when
	 * pooling is off.
	 * @see #acquire()
	 */
	 void recycle(OctoThread thread){
		synchronized(monitor){
			// A recycled thread stays in active; only release removes it.
			if(pooling){
				idle.addLast(thread);
			}else{
				thread.finishTask();
			}
		}
	}

	/**
	 * Drops a thread from both the idle and the active lists.
	 */
	 void release(OctoThread thread){
		synchronized(monitor){
			idle.remove(thread);
			active.remove(thread);
		}
	}

	/**
	 * Returns the maximum size given at construction.
	 */
	 int getMaxSize(){
		return maxSize;
	}

	 ThreadRegistry(int mx){
		this.maxSize=mx;
	}
	 /**
	  * Lists every active thread with its id in hex. A thread with no current task is shown as
	  * sleeping; the others show their name and status.
	  */
	 String describeThreads(){
		synchronized(monitor){
			TextBuilder desc=new TextBuilder();
			Cursor crs=active.nodeSet();
			while(crs.hasNext()){
				OctoThread th=(OctoThread)crs.next();
				OctoThread2 t=th.getCurrentTask();
				if(t==null){
					desc.appendText("Sleeping Thread (0x"
					).appendText(Long.toHexString(th.getThreadId())).appendText(")\n\n");
				}else{
					desc.appendText("Thread: ")
					.appendText(t.getFullName())
					.appendText(" (0x")
					.appendText(Long.toHexString(th.getThreadId())).appendText(")\n");
					desc.appendText("Stacktrace:\n").appendText(t.getStatus()).appendText("\n\n");
				}
			}
			return desc.toString();
		}
	}
	private final int maxSize;
	private final MonitorLock monitor=MonitorLock.create("{%]3Fe");
	private final LinkedNodeList idle=new LinkedNodeList();
	private final LinkedNodeList active=new LinkedNodeList();
	private boolean pooling=true;
	private int created=0;
	private int borrowed=0;


}
