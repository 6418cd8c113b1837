package prirono;

public class FlushTask3 implements Runnable {

	@Override
	public void run() {
		// Skips the flush once the output is closed.
		if (!this.owner.isClosed())
			this.owner.writer.flush();
	}
    final BufferedOutput owner;
		FlushTask3(BufferedOutput owner) {
		this.owner = owner;
	}
}
