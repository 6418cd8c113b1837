package prirono;

public class ContentRefresher implements Runnable {
	@Override
	public void run() {
		// Does nothing unless the hub is running.
		if (!StatusCodes.isRunning(MultiPartLoader.getHub(this.owner))) return;
		MultiPartLoader.setPendingCount(this.owner, 0);
		// First pass: each name not in the table gets its hub node placed in its slot and counts
		// as pending.
		for (int i = 0; i < MultiPartLoader.names(this.owner).length; i += 1) {
			Object entry = MultiPartLoader.getTable(this.owner).lookup(MultiPartLoader.names(this.owner)[i], null);
			if (entry == null) {
				MultiPartLoader.slots(this.owner)[i] = MultiPartLoader.getHub(this.owner).getNode(MultiPartLoader.names(this.owner)[i]);
				MultiPartLoader loader = this.owner;
				MultiPartLoader.setPendingCount(loader, MultiPartLoader.getPendingCount(loader) + 1);
			}
		}
		// Slots left from earlier runs are resolved here again.
		for (int i = 0; i < MultiPartLoader.names(this.owner).length; i += 1)
			if (MultiPartLoader.slots(this.owner)[i] != null) {
				TimedNode node = MultiPartLoader.slots(this.owner)[i].resolve(this.owner);
				if (node != null)
					MultiPartLoader.putEntryFrom(this.owner, MultiPartLoader.names(this.owner)[i], node, false);
			}
		// With nothing pending, completion is posted; otherwise the hub loads everything.
		if (MultiPartLoader.getPendingCount(this.owner) == 0) {
			MultiPartLoader.getDispatcher(this.owner).post(new RefreshDoneTask(this));
		} else
			MultiPartLoader.getHub(this.owner).loadAll();
	}
	static MultiPartLoader getOwner(ContentRefresher refresher) {
		return refresher.owner;
	}
	final MultiPartLoader owner;
	ContentRefresher(MultiPartLoader owner) {
		this.owner = owner;
	}
}
