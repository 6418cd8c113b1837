package prirono;

import prirono.collection.util.MonoCursor;

public class ClosingTask implements Runnable {
	final DirectoryClient owner;

	@Override
	public void run() {
		// Does nothing in state 40004. Otherwise it cancels every cached entry's wait, then closes
		// the host if there is one.
		if (this.owner.state != 40004) {
			MonoCursor cursor = this.owner.cache.cursor();

			while (cursor.hasNext()) {
				DirectoryEntry entry = (DirectoryEntry) cursor.previous();
				entry.cancelWait();
			}

			if (this.owner.host != null) {
				this.owner.host.close();
			}

		}
	}

	ClosingTask(DirectoryClient owner) {
		this.owner = owner;
	}

}
