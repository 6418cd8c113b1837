package prirono;

public class StartTask2 implements Runnable {
	
	@Override
	public void run() {
		// Snapshots the source and resets channels 0 and 1 before preparing. If settings are still
		// not ready, the transfer restarts.
		Transfer.setSnapshot(owner, Transfer.getSource(owner).snapshot());
		for (int i = 0; i < 2; i++)
			Transfer.getChannels(owner)[i].reset();
		Transfer.prepare(owner);
		if (!Transfer.getSession(owner).getSettings().ready) {
			Log2.log((Object) "{%]2uS", 15, "{%]Zl8");
			Transfer.restart(owner);
		} 
	}
	
	StartTask2(Transfer transfer) {
		this.owner = transfer;
	}
	
	final Transfer owner;
}
