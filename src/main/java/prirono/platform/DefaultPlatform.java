/*
 * Implements PlatformApi on the standard Java runtime. Sleeping uses Thread.sleep, and thread ids
 * come from the current Thread. resolve looks up host names through InetAddress while holding a
 * shared lock. Memory, time and extra info are read through Platforms, and flush flushes
 * System.out and System.err. createStream, createChannel, createSocket and resolveHost return
 * null, and getAuthenticator throws, so transports and authentication must come from elsewhere.
 * The platform name defaults to "java".
 */
package prirono.platform;

import java.net.InetAddress;
import java.net.UnknownHostException;

import prirono.Assert;
import prirono.BaseTunnel;
import prirono.Connection2;
import prirono.ConnectionFactory2;
import prirono.ConnectionFactory4;
import prirono.ConnectionFactory6;
import prirono.IpAddress;
import prirono.Log2;
import prirono.MonitorLock;
import prirono.NoOpStarter;
import prirono.OperationException;
import prirono.PendingTask;
import prirono.RetryTask6;
import prirono.SocketHandler;
import prirono.codec.Platforms;
import prirono.util.xml.XmlElement2;

/**
 * Default PlatformApi implementation on top of the standard Java runtime.
 */
public final class DefaultPlatform 
				implements PlatformApi {


	/**
	 * Held while calling InetAddress.getAllByName, so lookups through one instance run one at a
	 * time.
	 */
	final MonitorLock lock = MonitorLock.create("{%]NuG");
	private final String platformName;


	public DefaultPlatform() {
		// Uses "java" as the platform name, which getPlatformName and getKind both return.
		this("java");
	}
	
	public DefaultPlatform(String platformName) {
		this.platformName = platformName;
	}
	@Override
	public final IpAddress resolveHost(IpAddress host) {
		return null;
	}


	@Override
	public boolean isEnabled() {
		return true;
	}


	@Override
	public void sleep(int ms) {
		// An interruption is not rethrown. It ends the sleep early and is passed to
		// Assert.checkWithMessage with a false condition.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Assert.checkWithMessage(false, "{%]TFK");
		}
	}

	@Override
	public ConnectionFactory6 createStream(
			XmlElement2 configuration) {
		return null;
	}


	@Override
	public long getUsedMemory() {
		return Platforms.getHeapUsed();
	}


	@Override
	public String getTimeSource() {
		return Platforms.getTimeSource();
	}


	@Override
	public BaseTunnel open(Connection2 connection, String string,
			Runnable run) {
		return new RetryTask6(connection, string, run);
	}


	@Override
	public String getVersion() {
		return "";
	}


	@Override
	public ConnectionFactory2 createChannel(
			XmlElement2 defaultParameterSet) {
		return null;
	}


	@Override
	public String getPlatformName() {
		return this.platformName;
	}


	@Override
	public boolean isSecure() {
		return false;
	}

	/**
	 * This platform makes no transports of its own (createStream and createSocket give null), so
	 * Java sockets are the default.
	 */
	@Override
	public boolean useJavaSocketsByDefault() {
		return true;
	}


	@Override
	public ConnectionFactory4 createSocket(
			XmlElement2 config,
			int priority) {
		return null;
	}


	@Override
	public void setDebug(boolean debug) {
		// dummy method.
	}


	@Override
	public final int getPriority() {
		return -1;
	}
	@Override
	public void reportStatus() {
		Log2.logAt((Object) "{%]caA", 15, "{%]04p");
	}

	@Override
	public boolean isOffline() {
		return false;
	}
	@Override
	public long getUptime() {
		return Platforms.getTimeMillis();
	}


	@Override
	public long getMaxValue() {
		return -1;
	}
	@Override
	public long getMinValue() {
		return -1;
	}
	@Override
	public AuthenticatorBase getAuthenticator() {
		// No authenticator is available from this platform: every call throws OperationException.
		throw new OperationException();
	}


	/**
	 * Each InetAddress is wrapped in an IpAddress in the order getAllByName returns them. For
	 * example, a host with two addresses gives a two-element array.
	 */
	@Override
	public final IpAddress[] resolve(String route) throws UnknownHostException {
		final InetAddress[] allByName;
		synchronized (lock) {
			allByName = InetAddress.getAllByName(route);
		}
		// getAllByName itself throws UnknownHostException for unknown hosts. This branch handles
		// an empty result, so a returned array is never empty.
		if (allByName.length != 0) {
			IpAddress[] ipAddresses = new IpAddress[allByName.length];
			for (int i=0;i<allByName.length;i++ ) {
				ipAddresses[i] = new IpAddress(allByName[i]);
			}
			return ipAddresses;
		} else {
			throw new UnknownHostException("Empty array for host " + route);
		}

	}


	@Override
	public SocketHandler createConnection(PendingTask pendingtask) {
		// Returns a new NoOpStarter on each call, without using pendingtask.
		return new NoOpStarter();
	}

	@Override
	public void flush() {
		System.out.flush();
		System.err.flush();
	}

	@Override
	public long currentThreadId() {
		return Thread.currentThread().getId();
	}

	@Override
	public void setThreadActive(boolean active) {
		// Plain Java threads need no registration with this platform.
	}

	/**
	 * The kind is the platform name.
	 */
	@Override
	public String getKind() {
		return this.platformName;
	}

	/**
	 * Plain Java gives no native thread id, so a thread's own CPU times cannot be found.
	 */
	@Override
	public boolean supportsThreadCpu() {
		return false;
	}

	@Override
	public String getExtraInfo() {
		return Platforms.getExtraInfo();
	}
}
