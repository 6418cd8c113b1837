/*
 * Runnable that refreshes a MultiPartLoader's entries by name, and does nothing unless the service
 * hub is running. It looks up a node for every name missing from the loader's table, then stores a
 * handler from each filled slot. Finally it posts a completion task when nothing was missing, or
 * ticks the hub otherwise.
 */
package prirono;

public class ContentRefresher implements Runnable {
	@Override
	public void run() {
		if (!StatusCodes.isRunning(MultiPartLoader.getServiceHub(this.owner))) return;
		// Counts the names looked up in this pass; zero means every name was already in the table.
		MultiPartLoader.setPendingCount(this.owner, 0);
		for (int i = 0; i < MultiPartLoader.getNames(this.owner).length; i += 1) {
			Object entry = MultiPartLoader.getTable(this.owner).getOrPut(MultiPartLoader.getNames(this.owner)[i], null);
			if (entry == null) {
				MultiPartLoader.getSlots(this.owner)[i] = MultiPartLoader.getServiceHub(this.owner).lookupNode(MultiPartLoader.getNames(this.owner)[i]);
				MultiPartLoader loader = this.owner;
				MultiPartLoader.setPendingCount(loader, MultiPartLoader.getPendingCount(loader) + 1);
			}
		}
		// Every non-null slot gets a handler, whether it was filled in this pass or earlier; a
		// null handler stores nothing.
		for (int i = 0; i < MultiPartLoader.getNames(this.owner).length; i += 1)
			if (MultiPartLoader.getSlots(this.owner)[i] != null) {
				TimedNode node = MultiPartLoader.getSlots(this.owner)[i].createHandler(this.owner);
				if (node != null)
					MultiPartLoader.storeEntry(this.owner, MultiPartLoader.getNames(this.owner)[i], node, false);
			}
		if (MultiPartLoader.getPendingCount(this.owner) == 0) {
			MultiPartLoader.getScheduler(this.owner).post(new RefreshDoneTask(this));
		} else
			MultiPartLoader.getServiceHub(this.owner).tick();
	}
	static MultiPartLoader getOwner(ContentRefresher refresher) {
		return refresher.owner;
	}
	final MultiPartLoader owner;
	ContentRefresher(MultiPartLoader owner) {
		this.owner = owner;
	}
}
