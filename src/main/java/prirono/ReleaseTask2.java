package prirono;

import java.io.IOException;

/**
 * ThreadCpuMonitor's read task. It reads utime and stime (fields 14 and 15 of the stat line, in
 * clock ticks of 10 ms) and sets the cpuuser, cpusystem and cputotal meters to the percent of one
 * CPU that the thread used since the previous read; the first read only takes the starting point.
 * It then runs again after PERIOD ms, and stops when the stat file cannot be read.
 */
public final class ReleaseTask2 implements Runnable {
	private static final long PERIOD = 1000L;
	private static final long TICK_MS = 10L;

	final ThreadCpuMonitor owner;
	private long lastTime = -1L;
	private long lastUser;
	private long lastSystem;

	ReleaseTask2(ThreadCpuMonitor owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String line = null;
		try {
			if (ThreadCpuMonitor.openStat(this.owner)) line = ThreadCpuMonitor.getStatFile(this.owner).readLine();
		} catch (IOException e) {
			line = null;
		}
		if (line == null) {
			Log2.log((Object) ("cannot read " + ThreadCpuMonitor.getStatPath(this.owner)), 12, "{%]hok");
			return;
		}
		// The command name in parentheses may hold spaces, so fields are counted after its ')':
		// the state is field 3, utime field 14 and stime field 15.
		String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
		long user = Long.parseLong(fields[11]) * TICK_MS;
		long system = Long.parseLong(fields[12]) * TICK_MS;
		long now = ThreadCpuMonitor.getTimer(this.owner).currentTime();
		if (this.lastTime >= 0 && now > this.lastTime) {
			long elapsed = now - this.lastTime;
			long userPercent = (user - this.lastUser) * 100 / elapsed;
			long systemPercent = (system - this.lastSystem) * 100 / elapsed;
			ThreadCpuMonitor.getUserTime(this.owner).onSendTime(userPercent);
			ThreadCpuMonitor.getSystemTime(this.owner).onSendTime(systemPercent);
			ThreadCpuMonitor.getTotalTime(this.owner).onSendTime(userPercent + systemPercent);
		}
		this.lastTime = now;
		this.lastUser = user;
		this.lastSystem = system;
		ThreadCpuMonitor.getTimer(this.owner).postDelayed(PERIOD, this);
	}
}
