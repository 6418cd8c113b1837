package prirono;

public class StartTask2 implements Runnable {
	
	@Override
	public void run() {
		// Takes the base time and resets backoffs 0 and 1 before reconnecting. If settings are still
		// not ready, a retry is scheduled.
		ReconnectManager.setBaseTime(owner, ReconnectManager.getExecutor(owner).currentTime());
		for (int i = 0; i < 2; i++)
			ReconnectManager.getBackoffs(owner)[i].reset();
		ReconnectManager.reconnect(owner);
		if (!ReconnectManager.getContext(owner).getState().ready) {
			Log2.log((Object) "{%]2uS", 15, "{%]Zl8");
			ReconnectManager.scheduleRetry(owner);
		} 
	}
	
	StartTask2(ReconnectManager transfer) {
		this.owner = transfer;
	}
	
	final ReconnectManager owner;
}
