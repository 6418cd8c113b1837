/*
 * Contract for the runtime a platform provides, gathered on top of the connection factory, host
 * resolution, authenticator source and log sink interfaces it extends. It adds queries for
 * identity, version, limits, memory and uptime, blocking sleep, and host-name resolution into
 * IpAddress arrays. It also has factories that build sockets, streams and channels from XML
 * configuration.
 */
package prirono.platform;

import java.net.UnknownHostException;

import prirono.ConnectionFactory;
import prirono.ConnectionFactory2;
import prirono.ConnectionFactory3;
import prirono.ConnectionFactory4;
import prirono.ConnectOptions;
import prirono.ConnectionFactory6;
import prirono.HostResolver2;
import prirono.IpAddress;
import prirono.LogSink;
import prirono.util.xml.XmlElement2;

public interface PlatformApi 
		extends ConnectionFactory, HostResolver2, PlatformBase, ConnectionFactory3, ConnectOptions.AuthenticatorSource, LogSink {
	
	public abstract boolean isEnabled();

	/**
	 * Logs status information about this platform.
	 */
	public abstract void reportStatus();

	public String getVersion();
	
	public abstract long getMaxValue();

	long getMinValue();

	int getPriority();
	
	public boolean isOffline();

	public abstract long getUptime();
	
	@Override
	public abstract AuthenticatorBase getAuthenticator();
	
	/**
	 * Blocks the calling thread for the given number of milliseconds.
	 */
	public abstract void sleep(int ms);
	
	public abstract IpAddress resolveHost(IpAddress host);

	public abstract String getTimeSource();
	
	public abstract String getPlatformName();
	
	void setDebug(boolean debug);

	public boolean isSecure();

	/**
	 * True when the engine should use Java sockets unless the configuration says otherwise.
	 */
	boolean useJavaSocketsByDefault();

	long getUsedMemory();

	@Override
	IpAddress[] resolve(String string) throws UnknownHostException;

	/**
	 * Implementations may return null here, as DefaultPlatform does for createSocket, createStream
	 * and createChannel, so callers must check the result.
	 */
	ConnectionFactory4 createSocket(XmlElement2 config, int priority);

	ConnectionFactory6 createStream(XmlElement2 configuration);

	ConnectionFactory2 createChannel(XmlElement2 defaultParameterSet);
}
