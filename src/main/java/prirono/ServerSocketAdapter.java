/*
 * Adapts a NIO ServerSocketChannel to ServerChannel, converting endpoints between HostPort2 and
 * socket addresses.
 */
package prirono;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;

public final class ServerSocketAdapter extends SelectableChannelBase implements ServerChannel {

	@Override
	public void setReuseAddr(boolean reuseAddr) {
		try {
			ServerSocket ss = channel.socket();
			ss.setReuseAddress(reuseAddr);
		} catch(IOException e) {
			Log2.log("{%]jVk"+e,(String) null,138,"{%]Dos");
		}
	}

	@Override
	public HostPort2 getLocalAddress() {
		return SocketAddressConverter.toHostPort(channel.socket().getLocalSocketAddress());
	}

	ServerSocketAdapter(ServerSocketChannel channel) {
		this.channel = channel;
	}
	
	@Override
	public void bind(HostPort2 endpoint) throws IOException {
		// A null endpoint is passed to ServerSocket.bind as null, which binds to an ephemeral port
		// on any local address.
		channel.socket().bind(endpoint==null ? null : SocketAddressConverter.toSocketAddress(endpoint));
	}

	@Override
	public Connection accept() throws IOException {
		// In non-blocking mode, accept returns null when nothing is pending, and this method then
		// returns null too.
		SocketChannel connection = channel.accept();
		return connection==null ? null : new SocketConnection(connection, true);
	}

	ServerSocketChannel channel;
	@Override
	AbstractSelectableChannel channel() { return channel; }
	
}
