package prirono;

import prirono.collection.util.BidirectionalCursor;

public class ClosingTask implements Runnable {
	final DirectoryClient owner;

	@Override
	public void run() {
		// Does nothing in state 40004. Otherwise it cancels every cached entry's wait, then closes
		// the running fetch if there is one.
		if (DirectoryClient.codeOf(this.owner) != 40004) {
			BidirectionalCursor cursor = this.owner.cache.valueIterator();

			while (cursor.hasNext()) {
				DirectoryEntry entry = (DirectoryEntry) cursor.nextValue();
				entry.cancelWait();
			}

			if (DirectoryClient.fetcherOf(this.owner) != null) {
				DirectoryClient.fetcherOf(this.owner).cancel();
			}

		}
	}

	ClosingTask(DirectoryClient owner) {
		this.owner = owner;
	}

}
