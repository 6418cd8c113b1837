package prirono;

/**
 * Posted by a ContentRefresher that found every resource present: the loader goes on to load
 * them all.
 */
public class RefreshDoneTask implements Runnable {
	final ContentRefresher refresher;

	RefreshDoneTask(ContentRefresher refresher) {
		this.refresher = refresher;
	}

	@Override
	public void run() {
		MultiPartLoader.runLoadAll(ContentRefresher.getOwner(refresher));
	}
}
