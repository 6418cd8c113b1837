package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

public abstract class AbstractStream extends CallbackState implements Session3
{
	/**
	 * The code flush finishes the stream with: a normal end.
	 */
	protected int exitCode = 40001;

	/**
	 * By default every buffer is refused: the call logs, finishes with 40025 and returns false.
	 */
	@Override
	public boolean handle(final Connection2 config, final OctoBuffer buffer, final DataListener dataSink)
	{
		Log2.log((Object)("{%]RCl"+this+"{%]dzd"+config), 5, "{%]ZSx");
		applyStatus(40025);
		return false;
	}

	@Override
	public boolean isSecure()
	{
		return false;
	}

	@Override
	public final void flush()
	{
		// onClose runs only while still running, but finish runs either way with the stored
		// exitCode.
		if (isRunning())
		{
			onClose();
		}
		finish(exitCode);
	}

	@Override
	public final int read(final OctoBuffer buffer)
	{
		// Reads are capped at 100000. Writes through a ByteSource have no cap.
		return read(buffer, 100000);
	}

	@Override
	public final int write(final ByteSource source)
	{
		return write(source, Integer.MAX_VALUE);
	}

	@Override
	public int write(final byte[] data, final int offset, final int length)
	{
		return write((ByteSource)new OctoBuffer(data, offset, length), length);
	}

	protected abstract void onClose();

	protected final void finish(final int code)
	{
		applyStatus(code);
	}

	/**
	 * The stream becomes part of this one: it is shut down when this ends, and its failure ends
	 * this.
	 */
	protected final void attachStream(final TaskQueue2 stream)
	{
		schedule(stream);
	}

	/**
	 * Undoes attachStream, so the stream can end without ending this.
	 */
	protected final void detachStream(final TaskQueue2 stream)
	{
		submitTask(stream);
		stream.cancel(new SessionTask2(this, stream));
	}

	/**
	 * The task is shut down when this ends.
	 */
	protected final void attachTask(final TaskQueue2 task)
	{
		offer(task);
	}

}
