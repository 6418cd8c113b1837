/*
 * Client-side stream player built on SessionBase. Each public request is submitted to the executor
 * as a runner task, and package-level static accessors expose the fields those tasks read and set.
 * Work that needs the server goes through runWhenConnected and is carried by the current
 * PullSession, which is replaced through copyWithSocket whenever a new socket is attached. The
 * protected handlers process incoming data: timeinfo nodes are unpacked for time listeners, state
 * changes update the paused flag and the progress listener, and new URLs and problems are
 * forwarded to their listeners.
 */
package prirono.osa;

import prirono.Connection2;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.ObjectSet;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlNode;

public final class StreamPlayerImpl extends SessionBase implements StreamPlayer {
    private PullSession pullSession;
    private ProgressListener progressListener;
    private UrlListener urlListener;
    /**
     * Cleared only by state 1000; every other state counts as paused.
     */
    private boolean paused = false;
    private int playState = 0;
    /**
     * Maps a request tid to the one listener that should receive that timeinfo; all other timeinfo
     * goes to the broadcast set.
     */
    private HashArrayMap octoTimeListeners;
    protected final String playerName;
    private StreamingAuthenticator authenticator;
    /**
     * Broadcast listeners for timeinfo that carries no known tid. The same set is used in live and
     * on-demand mode.
     */
    private ObjectSet liveTimeListeners;
    protected final String type;
    /**
     * Fixed at construction. It decides which timeinfo layout dispatchTimeInfo expects and which
     * time requests are accepted.
     */
    protected final boolean live;

    /**
     * Live timeinfo carries its four values as attributes of the node itself, while on-demand
     * values sit on a VOD child.
     */
    protected void dispatchTimeInfo(XmlNode timeInfo) {
        this.log.log("StreamPlayer " + this.playerName + " got timeinfo. ");
        if (this.live) {
            // Missing values default to -1, so listeners receive -1 wherever a value was absent.
            long wallclock = ValueParser.getLongLogged(timeInfo, "wallclock", -1L);
            long lastframe = ValueParser.getLongLogged(timeInfo, "lastframe", -1L);
            long current = ValueParser.getLongLogged(timeInfo, "current", -1L);
            long maxlive = ValueParser.getLongLogged(timeInfo, "maxlive", -1L);
            String tid = timeInfo.getAttributeOrDefault("tid", (String) null);
            LiveOctoTimeListener listener;
            // A known tid routes to exactly that listener and skips the broadcast set; an unknown
            // or absent tid reaches every broadcast listener.
            if (tid != null && this.octoTimeListeners.contains(tid)) {
                listener = (LiveOctoTimeListener) this.octoTimeListeners.lookup(tid);
                this.log.log("StreamPlayer " + this.playerName + " calling OctoTimeListener. ");
                listener.gotOctoTime(wallclock, lastframe, current, maxlive);
            } else if (this.liveTimeListeners != null) {
                Object[] listeners = this.liveTimeListeners.toArray();
                for (int i = 0; i < listeners.length; ++i) {
                    listener = (LiveOctoTimeListener) listeners[i];
                    listener.gotOctoTime(wallclock, lastframe, current, maxlive);
                }
            }
        } else {
            long wallclock = ValueParser.getLongLogged(timeInfo, "wallclock", -1L);
            XmlElement2 vod = timeInfo.findChild("VOD", (XmlNode) null);
            // Without a VOD child nothing is delivered, not even wallclock.
            if (vod == null) {
                this.log.log("Error: StreamPlayer " + this.playerName + " didn't get on-demand time info. ");
            } else {
                long starttime = ValueParser.getLongLogged(vod, "starttime", -1L);
                long currenttime = ValueParser.getLongLogged(vod, "currenttime", -1L);
                long endtime = ValueParser.getLongLogged(vod, "endtime", -1L);
                long pm = ValueParser.getLongLogged(vod, "pm", -1L);
                long skippedBytes = ValueParser.getLongLogged(vod, "skippedbytes", -1L);
                long mediaIndex = ValueParser.getLongLogged(vod, "mediaindex", -1L);
                long mediaSize = ValueParser.getLongLogged(vod, "mediasize", -1L);
                long fileSize = ValueParser.getLongLogged(vod, "filesize", -1L);
                long byteOffset = ValueParser.getLongLogged(vod, "byteoffset", -1L);
                long headerSize = ValueParser.getLongLogged(vod, "headersize", -1L);
                long writtenbytes = ValueParser.getLongLogged(vod, "writtenbytes", -1L);
                String tid = timeInfo.getAttributeOrDefault("tid", (String) null);
                OnDemandOctoTimeListener listener;
                if (tid != null && this.octoTimeListeners.contains(tid)) {
                    listener = (OnDemandOctoTimeListener) this.octoTimeListeners.lookup(tid);
                    this.log.log("StreamPlayer " + this.playerName + " calling OctoTimeListener. ");
                    listener.gotOctoTime(wallclock, starttime, currenttime, endtime, pm, skippedBytes, mediaIndex, mediaSize, fileSize, byteOffset, headerSize, writtenbytes);
                } else if (this.liveTimeListeners != null) {
                    Object[] listeners = this.liveTimeListeners.toArray();
                    for (int i = 0; i < listeners.length; ++i) {
                        listener = (OnDemandOctoTimeListener) listeners[i];
                        listener.gotOctoTime(wallclock, starttime, currenttime, endtime, pm, skippedBytes, mediaIndex, mediaSize, fileSize, byteOffset, headerSize, writtenbytes);
                    }
                }
            }
        }

    }

    @Override
    public void setUrlListener(UrlListener listener) {
        this.executor.submit(new SetUrlListenerRunner(this, listener));
    }

    @Override
    public void playPermilPosition(int permil) {
        this.executor.submit(new SetPermilPositionRunner(this, permil));
    }

    @Override
    public void requestOnDemandOctoTime(OnDemandOctoTimeListener listener) {
        // On a live stream the request is only logged and the listener is never called.
        if (this.live) {
            this.log.log("Requesting on-demand time info for a live stream.");
        } else {
            this.executor.submit(new RegisterOnDemandTimeRunner(this, listener));
        }
    }

    /**
     * Always true, so connectTo calls isActive on each new pull session right away.
     */
    @Override
    protected boolean isReady4() {
        return true;
    }

    private void notifyProgress(int newState) {
        if (this.progressListener != null) {
            this.progressListener.progress(newState);
        }

    }

    protected void handleNewUrl(String url) {
        this.logMessage("StreamPlayer " + this.playerName + " got new url: " + url);
        if (this.urlListener != null) {
            this.urlListener.gotUrl(url);
        }

    }

    /**
     * The type is fixed to wmp for every player, whatever the arguments.
     */
    protected StreamPlayerImpl(int id, PrironoSystem2 log, String playerName, boolean live, StreamingAuthenticator authenticator, Connection2 executor) {
        super(id, log, executor);
        this.octoTimeListeners = new HashArrayMap();
        this.playerName = playerName;
        this.authenticator = authenticator;
        this.liveTimeListeners = new ObjectSet();
        this.type = "wmp";
        this.live = live;
        this.enqueue(new ShutdownLogRunner(this, log));
    }

    protected void handleStateChange(int newState) {
        // Example: state 1000 clears paused, and any other value, such as 0, sets it. The listener
        // receives the raw state either way.
        if (newState == 1000) {
            this.paused = false;
        } else {
            this.paused = true;
        }

        this.notifyProgress(newState);
    }

    @Override
    public void requestLiveOctoTimeOnNewFrame(LiveOctoTimeListener listener) {
        if (!this.live) {
            this.log.log("Requesting live time info for a on-demand stream.");
        } else {
            this.executor.submit(new RemoveLiveTimeRunner(this, listener));
        }
    }

    @Override
    public void playTimePosition(long seconds) {
        this.executor.submit(new SetSeekPositionRunner(this, seconds));
    }

    @Override
    protected void onSocketAttached(SocketConnection newSocket) {
        // The first socket creates a PullSession; each later socket derives one from the previous
        // session through copyWithSocket.
        this.pullSession = this.pullSession == null ? new PullSession(this, newSocket) : this.pullSession.copyWithSocket(newSocket);
    }

    @Override
    public void playLive() {
        this.log.log("we should play live ... ");
        // Playing live is expressed as a latency request of zero.
        this.playLatency(0L);
    }

    @Override
    public void playAbort() {
        this.executor.submit(new StopCurrentPullRunner(this));
    }

    @Override
    protected void onStarted() {
        // Reports 1000 only when leaving a paused state, so repeated calls do not send duplicate
        // progress events.
        if (this.paused) {
            this.paused = false;
            this.notifyProgress(1000);
        }

    }

    @Override
    public void requestLiveOctoTime(LiveOctoTimeListener listener) {
        if (!this.live) {
            this.log.log("Requesting live time info for a on-demand stream.");
        } else {
            this.executor.submit(new RegisterLiveTimeRunner(this, listener));
        }
    }

    protected void handleProblem(ProblemDetails problem) {
        this.notifyProblem(problem);
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.executor.submit(new SetProgressListenerRunner(this, listener));
    }

    @Override
    public void setAuthorization(String username, String password) {
        this.executor.submit(new SetAuthorizationRunner(this, username, password));
    }

    @Override
    public void shutdown() {
        if (!this.isFinished()) {
            // Runs onStarted first, so a paused player announces state 1000 before the session
            // finishes.
            this.onStarted();
            this.applyStatus(40001);
        }
    }

    static void setPlayState(StreamPlayerImpl streamPlayerImpl, int newState) {
        streamPlayerImpl.playState = newState;
    }

    @Override
    public void playLatency(long latency) {
        this.executor.submit(new SetTimePositionRunner(this, latency));
    }

    static ObjectSet getLiveListeners(StreamPlayerImpl streamPlayerImpl) {
        return streamPlayerImpl.liveTimeListeners;
    }

    static void queueTimeUpdateFor(StreamPlayerImpl streamPlayerImpl, int cmd, long position) {
        streamPlayerImpl.queueTimeUpdate(cmd, position);
    }

    /**
     * Requests sent through here wait in runWhenConnected until a live pull session exists, and
     * only the newest waiting request is kept.
     */
    private void queueTimeUpdate(int cmd, long position) {
        this.runWhenConnected(new PullSeekRunner(this, cmd, position));
    }

    /**
     * Returns false without calling the authenticator when the authenticator or the id is null.
     * True only means the request was handed over, not that authentication succeeded.
     */
    protected boolean authenticate(String id) {
        boolean result;
        if (this.authenticator != null && id != null) {
            this.authenticator.authenticateId(id, this);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void playMediaTimePosition(long microseconds) {
        this.executor.submit(new SetMediaTimeRunner(this, microseconds));
    }

    static void setUrlListenerFor(StreamPlayerImpl streamPlayerImpl, UrlListener listener) {
        streamPlayerImpl.urlListener = listener;
    }

    static void setProgressListenerFor(StreamPlayerImpl streamPlayerImpl, ProgressListener listener) {
        streamPlayerImpl.progressListener = listener;
    }

    static HashArrayMap getOctoTimeListeners(StreamPlayerImpl streamPlayerImpl) {
        return streamPlayerImpl.octoTimeListeners;
    }

    protected boolean hasLiveListeners() {
        return !this.liveTimeListeners.isEmpty();
    }

    static PullSession getPullSession(StreamPlayerImpl streamPlayerImpl) {
        return streamPlayerImpl.pullSession;
    }

    static int getPlayState(StreamPlayerImpl streamPlayerImpl) {
        return streamPlayerImpl.playState;
    }

    @Override
    protected ChannelSession currentSession() {
        return this.pullSession;
    }
}
