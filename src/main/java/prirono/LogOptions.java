/*
 * Holds output flags and a header string.
 */
package prirono;

public final class LogOptions {
	public boolean console = false;
	public boolean file = false;
	public boolean server = false;
	public boolean sourceInfo = false;
	public boolean dated = false;
	public boolean padded = true;
	public boolean sorted = false;
	public boolean stackTrace;
	public String header;
	public TransferStats consoleTarget;

	/**
	 * Each call rewrites all eight flags from the mask bits; e.g. 0x43 sets console, file and
	 * padded and clears the rest, so padded's default of true is lost.
	 */
	public void setFlags(int mask) {
		this.stackTrace = (0 != (mask & 8));
		this.console = (0 != (mask & 0x1));
		this.file = (0 != (mask & 0x2));
		this.server = (0 != (mask & 0x4));
		this.sourceInfo = (0 != (mask & 0x10));
		this.dated = (0 != (mask & 0x20));
		this.padded = (0 != (mask & 0x40));
		this.sorted = (0 != (mask & 0x80));
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
