/*
 * Tracks one pull session on a SocketConnection for a StreamPlayerImpl: it sends XML commands,
 * keeps one PluginCommand pending at a time, and routes incoming messages to the player. A new
 * session starts with an open command pending. setAuthInfo sends the auth info for that command
 * and marks it sent. Later stop, seek and replayed play commands go through enqueueRequest, which
 * runs a command at once when nothing is pending and otherwise chains it behind the pending one.
 * pid is learned from "ispreparing" messages and cleared on "isstopped"; stop, requestOctotime and
 * the statusstream check all depend on it.
 */
package prirono.osa;

import prirono.util.ParseException2;
import prirono.util.ValueParser;
import prirono.util.xml.XmlNode;

public final class PullSession extends ChannelSession {
	
	/**
	 * Last play command. copyWithSocket replays it and onClose clears it, and a "url" message is
	 * ignored while it is null.
	 */
	private PluginCommand latestPlaying;
	protected boolean flagUnused;
	protected boolean flagStopped;
	/**
	 * Set by the first isActive call that finds the session not ready, so PendingTaskRunner is
	 * queued from isActive only once.
	 */
	private boolean startingPull;
	/**
	 * The command awaiting a reply. onMessage offers replies to it before most command handlers.
	 */
	private PluginCommand pendingRequest;
	protected String pid;
	protected final StreamPlayerImpl streamPlayer;
	
	public PullSession(StreamPlayerImpl player, SocketConnection socketConnection) {
		super(socketConnection, player.log, player.type);
		this.streamPlayer = player;
		flagStopped = false;
		startingPull = false;
		
		// A fresh session always starts with this open command pending, which setAuthInfo expects.
		pendingRequest = PluginCommand.openCommand(this, new SessionEndTask(this));
	}
	
	
	
	public PullSession copyWithSocket(SocketConnection socketConnection) {
		log("Getting fresh pullsession copy. has latest playing: " + this.latestPlaying);
		PullSession pullSessionCopy = new PullSession(this.streamPlayer, socketConnection);
		// The command is rebound to the copy and goes through enqueueRequest. It is chained behind
		// the copy's open command while that command is unfinished.
		if (latestPlaying != null) {
			pullSessionCopy.enqueueRequest(this.latestPlaying.bindTo(pullSessionCopy));
		}
		return pullSessionCopy;
	}
	
	@Override
	public boolean isActive() {
		// Has a side effect: the first call while not ready starts the session through
		// PendingTaskRunner. Every not-ready call returns false.
		if (isReady5()) {
			return true;
		}
		
		if (startingPull) {
			return false;
		} else {
			startingPull = true;
		}
		
		log(toString() + "Starting pull session");
		socket.runOrQueue(new PendingTaskRunner(this));
		
		return false;
	}
	
	
	@Override
	public void onMessage(XmlNode m) {
		// A missing cmd becomes "", which matches no named branch and is logged as unknown unless
		// the pending command accepts it.
		String cmd = m.getAttributeOrDefault("cmd", "");
		log(toString() + "got cmd: " + cmd);
		if (cmd.equals("statusupdate")) {
			// A missing permille counts as 1000. A non-numeric value makes Integer.parseInt throw
			// NumberFormatException out of onMessage.
			int permille = Integer.parseInt(m.getAttributeOrDefault("permille", "1000"));
			streamPlayer.handleStateChange(permille);
		} else if (cmd.equals("playbyosa")) {
			// Missing par or stream attributes become empty strings in the problem arguments.
			String[] arguments = {
				m.getAttributeOrDefault("par", ""),
				m.getAttributeOrDefault("stream", "")
			};
			ProblemDetails pd = new ProblemDetails();
			pd.addProblemWithArgs("playbyosa", arguments);
			
			log(toString() + " constructed problem: " + pd.toString());
			streamPlayer.handleProblem(pd);
		} else if (pendingRequest != null && pendingRequest.handleReply(cmd, m)) {
			log(toString() + "cmd " + cmd + " was answered or rejected by " + pendingRequest.name);
		} else if (cmd.equals("ispreparing") && m.hasAttribute("pid")) {
			log(toString() + "setting new pid");
			pid = m.getAttributeOrDefault("pid", null);
		} else if (cmd.equals("timeinfo")) {
			streamPlayer.dispatchTimeInfo(m);
		} else if (cmd.equals("isstopped")) {
			log(toString() + "Got un-motivated isstopped" + cmd);
			// we are not streaming anymore.
			pid = null;
			// onClose clears latestPlaying, so later url messages are rejected until a new play
			// command is recorded.
			this.onClose();
			ProblemDetails pd = new ProblemDetails(m);
			// Empty problem details are given the "nostream" id, so the player always receives a
			// problem from this branch.
			if (pd.isEmpty()) {
				log(toString() + " got isstopped cmd with emtpy problem from sua. Adding 'nostream' problemid. ");
				pd.addProblem("nostream").setDebug("There was no problem info from sua");
			}
			streamPlayer.handleProblem(pd);
		} else if (cmd.equals("url")) {
			String url = m.getAttributeOrDefault("playerurl", null);
			if (url == null) {
				log(toString() + "protocol error: no playerurl attribute in node urlissetup. ");
			} else if (this.latestPlaying == null) {
				log("Protocol error: got url message, but we have no latestPlaying (url-is-setup). ");
			} else {
				log(toString() + " got url message. ");
				streamPlayer.handleNewUrl(url);
			}
		}
		else if (cmd.equals("statusstream")) {
			String matchPid = m.getAttributeOrDefault("pid", null);
			// A missing pid attribute, or having no pid of our own, counts as a mismatch.
			if (pid == null || ! pid.equals(matchPid)) {
				log(toString() + "Protocol error: statusstream pid (" + matchPid + ") not matching our pid (" + pid + ")" );
			} else {
				try {
					// the value is not used; this only checks that the attribute parses
					ValueParser.getIntOrDefault(m, "rateset", -1);
				} catch (ParseException2 e) {
					log(toString() + "Error parsing rateset: " + e.getMessage());
				}
			}
		}
		else {
			log(toString() + "Got unknown cmd: " +cmd );
		}
	}

	/**
	 * When the pendingRequest is an "open" session, we can dispatch the 
	 * auth info unto it, so that the request is sent to the osa.
	 *  
	 */
	public void setAuthInfo(String authToken, String token2) {
		if (pendingRequest == null) {
			log("ERROR: Got a setAuthInfo, but we were not waiting for one");
		} else if (! pendingRequest.name.equals("open") ) {
			log("ERROR: Got a setAuthInfo while waiting for an " + pendingRequest.name + " message");
		} else if (pendingRequest.isFinished() ){
			log("ERROR: Got a setAuthInfo but the open message was shut down.");
		} else { 
			// The auth info goes out in a setoptions message, and the open command is marked sent
			// only after send returns.
			XmlNode m = new XmlNode("e");
			m.setAttribute("cmd", "setoptions");
			m.setAttribute("authinfo", authToken);
			m.setAttribute("authhash", token2);
			send(m);
			pendingRequest.markSent();
		}
	}
	
	/**
	 * 3 maps to "ot", 4 to "mt", and 5 or any other value to "pm"; for example, 7 gives "pm".
	 */
	private String getMode(int calculatedScaleValue) {
		String CONST_WINDOWTYPE_TINY = "ot";
		String CONST_WINDOWTYPE_SMALL = "mt";
		String CONST_WINDOWTYPE_PLAYER = "pm";
		String mode;
		switch (calculatedScaleValue){
			case 3: mode = CONST_WINDOWTYPE_TINY;   break;
			case 4: mode = CONST_WINDOWTYPE_SMALL;  break;
			case 5: mode = CONST_WINDOWTYPE_PLAYER; break;
			default: mode = CONST_WINDOWTYPE_PLAYER; break;
		}
		return mode;
	}
	
	/**
	 * Unlike the other outgoing messages, this node is named "seek", and pid is left out while not
	 * playing. For example, scale 4 with offset 1500 gives value "1500" and scale "mt".
	 */
	protected XmlNode buildSeekNode(int scale, long seekOffSetMS) {
		XmlNode m = new XmlNode("seek");
		if (pid != null) {
			m.setAttribute("pid", pid);
		}
		m.setAttribute("cmd", "seek");
		
		m.setAttribute("value", ""+seekOffSetMS);
		m.setAttribute("scale",getMode(scale));
		
		return m;
	}
	
	static PluginCommand pendingOf(PullSession pullSession) {
		return pullSession.pendingRequest;
	}
	
	/**
	 * isActive is called first, so a request on a session that is not ready may start the session
	 * even though the request itself is refused.
	 */
	public void requestOctotime(String id){
		if (!isActive()) {
			log("ERROR: Can not request octotime while waiting for an open message. ");
		} else if (pid == null) {
			log("ERROR: Can not request octotime when we are not playing. ");
		} else {
			XmlNode m = new XmlNode("e");
			m.setAttribute("cmd", "probetime");
			m.setAttribute("tid", id);
			m.setAttribute("pid", pid);
			log(toString() + "sending request for octotime.");
			send(m);
		}
	}
	
	protected void log(String mesg) {
		this.streamPlayer.log.log(mesg);
	}


	/**
	 * Example: with an unfinished stop pending, a second stop is dropped. A url command, or one
	 * with a different name, is instead added to the pending command as a callback under its own
	 * name, wrapped in a SessionSwitchTask.
	 */
	protected void enqueueRequest(PluginCommand command) {
		if (this.pendingRequest == null || this.pendingRequest.isFinished()) {
			this.pendingRequest = command;
			command.run();
		} else if (! this.pendingRequest.name.equals(command.name) || command.isUrl()) {
			// queue behind the pending request, unless one of the same kind (other than url) is already waiting
			this.pendingRequest.addCallback(command.name, new SessionSwitchTask(this, command));
		}
	}

	protected void setLatestPlaying(PluginCommand latestPlaying) {
		this.latestPlaying = latestPlaying;
	}
	protected PluginCommand getLatestPlaying() {
		return latestPlaying;
	}
	public void seek(int scale, long seekOffset) {
		// stop queues a stop command only while pid is set. The url command is passed to
		// enqueueRequest after it, so it is chained behind the stop while that stays unfinished.
		this.stop(); 
		PluginCommand command = PluginCommand.urlCommand(this, scale, seekOffset);
		enqueueRequest(command);
	}
	public void stop() {
		if (pid != null) {
			log(toString() + "stopping (pid:" + pid);
			PluginCommand cmd = PluginCommand.stopCommand(this, pid);
			enqueueRequest(cmd);
		}
		else {
			log(toString() + "can not stop since we are not playing (pid:" + pid);
		}
	
	}



	@Override
	protected void onClose() {
		// Clears only latestPlaying; pid and pendingRequest are left as they are.
		latestPlaying = null;
	}


	@Override
	public String toString() {
		// The trailing space lets callers put this directly in front of log text.
		return "PullSes(" + streamPlayer.playerName + ") ";
	}
}
