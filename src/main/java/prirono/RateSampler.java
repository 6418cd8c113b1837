/*
 * Samples a tracker that must be in state 2. It feeds the work timer the time since the last stop
 * and the work interval the time since the last mark, then moves the stop time to now.
 */
package prirono;

public class RateSampler implements Runnable {
	final WorkIntervalTracker owner;

	RateSampler(WorkIntervalTracker tracker) {
		owner = tracker;
	}

	@Override
	public void run() {
		if (WorkIntervalTracker.getState(owner) != 2) {
			Assert.checkWithMessage(false, "{%]1ye"
					+ WorkIntervalTracker.getState(owner));
		}
		long now = owner.readWorkCounter();
		// A last stop time of -1 means none has been recorded, and nothing is sampled.
		if (WorkIntervalTracker.getLastStopTime(owner) != -1L) {
			WorkIntervalTracker.getWorkTimer(owner).onReceiveTime(
					now - WorkIntervalTracker.getLastStopTime(owner));
			WorkIntervalTracker.getWorkInterval(owner).onSendTime(
					now - WorkIntervalTracker.getLastMark(owner));
			WorkIntervalTracker.setLastStopTime(owner, now);
		}
	}
}
