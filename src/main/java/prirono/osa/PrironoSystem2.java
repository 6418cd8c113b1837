/*
 * Coordinates one local plugin connection and the stream players that use it. Most public calls,
 * such as open, setPort, close, setForceRestartPlugin and the listener setters, do not act
 * directly: they submit a runner object to the inherited executor. The package-level static
 * accessors below give other classes in the package access to this instance's private fields.
 * createConnection builds a SocketConnection, hands it to every player in streamPlayers, and
 * queues connected and closed handlers on it. launchIfNeeded does not call the launcher again
 * while launching is true, unless a relaunch is requested.
 */
package prirono.osa;

import prirono.Connection2;
import prirono.MessageSink;
import prirono.Service2;
import prirono.TaskQueue2;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.ObjectSet;
import prirono.util.ByteUtils;

/**
 * PrironoSystem implementation; most calls are queued on the core executor.
 */
public final class PrironoSystem2 extends Service2 implements ExtendedPrironoSystem {
	
	private ProgressListener progressListener;
	
	private PrironoLauncher launcher;
	
	/**
	 * When attached, this socketConnection represents the current
	 * physical tcp connection.
	 */
	private SocketConnection socketConnection;
	private ProblemListener problemListener;

	/**
	 * Incremented before use in playStream, so player ids count up from 1.
	 */
	private int playerCount;
	
	/**
	 * Starts at 0 and is read and written only through getState and setState.
	 */
	private int state = 0;
	
	/**
	 * launching is set to true in launchIfNeeded before the launcher runs, and is otherwise
	 * changed only through setLaunching. ready starts true and changes only through setReady.
	 */
	private boolean launching = false;
	private boolean ready = true;
	
	protected final String systemName;
	
	/**
	 * Players told about each new SocketConnection in createConnection. Every element must be a
	 * SessionBase, or the cast there throws ClassCastException.
	 */
	private ObjectSet streamPlayers = new ObjectSet();
	
	/**
	 * Exposed only through getSessionRegistry; this class never reads it.
	 */
	private HashArrayMap sessionRegistry = new HashArrayMap();
	private MessageSink statusListener;
	private ProblemDetails currentProblem;
	protected final String instanceId;
	protected PrironoSystem2(Connection2 connection,
			MessageSink statusListener, String systemName) {
		super(connection);
		this.statusListener = statusListener;
		currentProblem = null;
		
		// random value used as hex instance id
		double dval = 2.68435456E08 + ByteUtils.random.nextDouble() * -2.68435457E08;
		
		// A name with any character outside 0-9, A-Z and a-z is replaced by an empty string. For
		// example, "cam_1" becomes "" and "Cam1" is kept.
		if (! this.isValidName(systemName)) {
			this.systemName = "";
		} else {
			this.systemName = systemName; 
			
		}
		// dval lies in (-1, 268435456] because nextDouble is in [0,1). The cast truncates toward
		// zero, giving 0 to 268435456, so the id has 1 to 8 uppercase hex digits with no leading
		// zeros. For nextDouble 0.5: 268435456 - 134217728.5 = 134217727.5, which casts to
		// 134217727 and gives "7FFFFFF".
		instanceId = Long.toHexString((long) dval).toUpperCase();
	}
	
	
	/**
	 * Messages are dropped when no status listener was given.
	 */
	protected void log(String message) {
		if (statusListener != null) {
			statusListener.log(message);
		}
	}

	@Override
	public void open() {
		executor.submit(new SessionFlagRunner(this));
	}

	@Override
	public void setProblemListener(ProblemListener problemListener) {
		executor.submit(new SetProblemListenerRunner( this, problemListener ) );
	}

	/**
	 * Nothing happens when details is null or no listener is set. Otherwise the listener receives
	 * what details.copy() returns.
	 */
	private void notifyProblem(ProblemDetails details) {
		if (details != null && problemListener != null) {
			problemListener.problemOccured(details.copy());
		}
	}


	@Override
	public String version() {
		return "alpha";
	}
	
	
	/**
	 * setLauncher must have been called first, because launcher is dereferenced whenever a launch
	 * is started.
	 */
	private void launchIfNeeded(boolean shouldRelaunch) {
		log("OctoSystem: setting up prirono system.");
		// Returns without launching when a connection exists, is not finished and isReady5() is
		// false. In every other connection state, the checks below run.
		if (socketConnection != null && !socketConnection.isFinished() && !socketConnection.isReady5()) {
			log("We have a live connection already.");
			return;
		}
		if (this.currentProblem != null) {
			this.notifyProblem(this.currentProblem);
			return;
		}

		// launching is set before the launcher is called, so a second call without shouldRelaunch
		// only logs. With shouldRelaunch true, the launcher is called again regardless.
		if (! launching || shouldRelaunch) {
			launching = true;
			log("calling launcher on pluginStatusChange request"); 
			launcher.launchPrironoPlugin(this);
		} else {
			log("We are currentlyLaunching:" + launching + ". currentConnection: " + socketConnection + "."); 
		}
		
	}


	@Override
	public void setStartupListener(ProgressListener progressListener) {
		executor.submit(new SetProgressRunner(this, progressListener));
	}

	@Override
	public StreamPlayer playStream(String streamUrl,
			StreamingAuthenticator authenticator, boolean isLive) {

		// The player is built and returned on the caller's thread, while PlayStreamRunner runs
		// later on the executor.
		StreamPlayerImpl player = new StreamPlayerImpl(++playerCount, this, streamUrl, isLive, authenticator, executor);
		
		executor.submit(new PlayStreamRunner(this, player, streamUrl));
		
		// associate the existing connection.
		if (socketConnection != null) {
			player.connectTo(socketConnection);
		}
		

		return player;
		
	}

	@Override
	public void setPort(int port) {
		// Defaults the host to the IPv4 loopback address.
		this.setPort(port, "127.0.0.1");
	}


	/**
	 * Static accessors like this one let other classes in the package reach private members of a
	 * given instance.
	 */
	static void createConnectionFor(PrironoSystem2 system) {
		system.createConnection();
	}


	static void setProgressListener(PrironoSystem2 prironoSystemObject, ProgressListener progressListener) {
		prironoSystemObject.progressListener = progressListener;
	}


	/**
	 * Each current player is connected to the new connection before that connection is attached as
	 * a task, and before TcpConnectedRunner and PluginClosedHandler are queued on it.
	 */
	private void createConnection() {
		log("Setting new socket connection at PrironoSystemObject." );
		socketConnection  = new SocketConnection(this, executor);
		
		log("A new tcp connection has been instantiated - we inform all streamplayers about it." );

		// Iterates over an array taken from the set rather than over the set itself.
		Object[] players = streamPlayers.toArray();
		
		for (int i=0;i<players.length;i++) {
			SessionBase spi = (SessionBase) players[i];
			spi.connectTo( socketConnection );
		}
		this.attachTask(socketConnection);
		
		socketConnection.runOrQueue(new TcpConnectedRunner(this));
		
		socketConnection.enqueue(new PluginClosedHandler(this));
	}



	static Connection2 getCore(PrironoSystem2 system) {
		return system.executor;
	}


	static void notifyProblem(PrironoSystem2 system, ProblemDetails details) {
		system.notifyProblem(details);
	}


	@Override
	public void close(Runnable runnable) {
		executor.submit(new CloseRunner(this, runnable));
	}
	
	@Override
	public void setPort(int port, String host) {
		executor.submit(new ConnectSocketRunner(this, host, port));
	}
	
	@Override
	public void setForceRestartPlugin(boolean isForced) {
		executor.submit(new RestartFlagRunner(this, isForced));
		
	}



	protected void setLauncher(PrironoLauncher launcher) {
		log("setting launcher: ");
		this.launcher = launcher;
	}



	static ObjectSet getStreamPlayers(PrironoSystem2 prironoSystemObject) {
		return prironoSystemObject.streamPlayers;
	}



	static HashArrayMap getSessionRegistry(PrironoSystem2 prironoSystemObject) {
		return prironoSystemObject.sessionRegistry;
	}


	static int getState(PrironoSystem2 prironoSystemObject) {
		return prironoSystemObject.state;
	}

	/**
	 * An empty name passes because the loop never runs. A null name throws NullPointerException
	 * when length() is called.
	 */
	private boolean isValidName(String systemName) {
		boolean found = true;
		for (int i=0;i<systemName.length();i++) {
			char char1 = systemName.charAt(i);
			// The three ranges are the ASCII digits, upper-case letters and lower-case letters.
			// Each is written as exclusive bounds on the neighbouring characters.
			if ((char1 > '/' && char1 < ':') || (char1 > '@' && char1 < '[') || (char1 > '`' && char1 < '{')) {
				// continue.
			} else {
				found = false;
				break;
			}
		}
		return found;
	}



	static void setReady(PrironoSystem2 prironoSystemObject, boolean ready1) {
		prironoSystemObject.ready = ready1;
	}

	static void setLaunching(PrironoSystem2 prironoSystemObject, boolean launching1) {
		prironoSystemObject.launching = launching1;
	}

	static void setProblemListenerField(PrironoSystem2 prironoSystemObject,
			ProblemListener problemListener) {
		prironoSystemObject.problemListener = problemListener;
	}



	static boolean isReady(PrironoSystem2 prironoSystemObject) {
		return prironoSystemObject.ready;
	}



	static SocketConnection getConnection(PrironoSystem2 prironoSystemObject) {
		return prironoSystemObject.socketConnection;
	}



	static void ensureLaunched(PrironoSystem2 prironoSystemObject,
			boolean shouldRelaunch) {
		prironoSystemObject.launchIfNeeded(shouldRelaunch);
	}



	static void setState(PrironoSystem2 prironoSystemObject, int state1) {
		prironoSystemObject.state = state1;
	}



	static boolean attachTask(PrironoSystem2 prironoSystemObject,
			TaskQueue2 queue) {
		return prironoSystemObject.attachTask(queue);
	}
		
}
