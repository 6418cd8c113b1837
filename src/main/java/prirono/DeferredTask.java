/*
 * Runnable that calls MultiPartLoader.runLoadAll on the object returned by
 * ContentRefresher.getOwner.
 */
package prirono;

public class DeferredTask implements Runnable{

	final ContentRefresher owner;

	DeferredTask(ContentRefresher owner){
		this.owner=owner;
	}

	@Override
	public void run(){
		MultiPartLoader.runLoadAll(ContentRefresher.getOwner(owner));
	}
}
