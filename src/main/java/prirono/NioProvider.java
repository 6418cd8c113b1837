/*
 * Supplies Java NIO objects: a reader around a new ServerSocketChannel, a selector-based read
 * stream, and a writer around a new SocketChannel. Each call opens a fresh channel or selector,
 * and any IOException from opening it reaches the caller.
 */
package prirono;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public final class NioProvider extends StreamFactory
{

	@Override
	public InputConnection createReader() throws IOException
	{
		return new ServerSocketAdapter(ServerSocketChannel.open());
	}

	@Override
	public String toString()
	{
		return "JavaNIO";
	}

	@Override
	public AbstractRelay openReadStream(final boolean debug) throws IOException
	{
		return new NioSelector(this, Selector.open());
	}

	@Override
	public Connection createWriter() throws IOException
	{
		return new SocketConnection(SocketChannel.open(), false);
	}

}
