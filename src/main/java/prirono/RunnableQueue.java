/*
 * Runs each queued PendingTask once: the set is taken and nulled under the lock, then its tasks
 * run outside it.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.IndexedSet;

public final class RunnableQueue extends MonitorLock implements PendingTask{

	@Override
	public void run(){
		Cursor crs;
		synchronized(this){
			// After the first run tasks is null, so later calls return at once.
			if(tasks==null){
				return;
			}
			crs=tasks.iterator2();
			tasks=null;
		}
		while(crs.hasNext()){
			((PendingTask)crs.next()).run();
		}
	}

	private IndexedSet tasks=new IndexedSet(4);



}
