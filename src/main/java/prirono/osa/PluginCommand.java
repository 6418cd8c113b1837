package prirono.osa;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.HashArrayMap;
import prirono.util.xml.XmlNode;

/**
 * One request of a PullSession to the plugin: "open" (opens the session for the player's stream),
 * "url" (asks for a player URL at a position) or "stop" (stops the stream with the given pid). It
 * is finished once the plugin answers it; the callbacks added meanwhile then run in the order they
 * were first added, one per name.
 */
final class PluginCommand implements Runnable {
    final String name;
    private final PullSession session;
    private final Runnable onOpened;
    private final int scale;
    private final long offset;
    private final String pid;
    private boolean sent;
    private boolean finished;
    private final CircularBuffer callbackNames = new CircularBuffer();
    private final HashArrayMap callbacks = new HashArrayMap();

    private PluginCommand(String name, PullSession session, Runnable onOpened, int scale, long offset, String pid) {
        this.name = name;
        this.session = session;
        this.onOpened = onOpened;
        this.scale = scale;
        this.offset = offset;
        this.pid = pid;
    }

    /**
     * onOpened runs when the plugin has opened the session.
     */
    static PluginCommand openCommand(PullSession session, Runnable onOpened) {
        return new PluginCommand("open", session, onOpened, 0, 0L, null);
    }

    static PluginCommand urlCommand(PullSession session, int scale, long offset) {
        return new PluginCommand("url", session, null, scale, offset, null);
    }

    static PluginCommand stopCommand(PullSession session, String pid) {
        return new PluginCommand("stop", session, null, 0, 0L, pid);
    }

    /**
     * The same request for another session.
     */
    PluginCommand bindTo(PullSession other) {
        return new PluginCommand(name, other, onOpened, scale, offset, pid);
    }

    boolean isUrl() {
        return name.equals("url");
    }

    boolean isFinished() {
        return finished;
    }

    /**
     * The request went out and its answer is awaited.
     */
    void markSent() {
        sent = true;
    }

    /**
     * A later callback under the same name replaces the earlier one.
     */
    void addCallback(String callbackName, Runnable callback) {
        if (!callbacks.contains(callbackName)) {
            callbackNames.add(callbackName);
        }
        callbacks.put(callbackName, callback);
    }

    /**
     * Sends the request.
     */
    public void run() {
        if (name.equals("open")) {
            XmlNode m = new XmlNode("e");
            m.setAttribute("cmd", "open");
            m.setAttribute("type", session.streamPlayer.type);
            m.setAttribute("stream", session.streamPlayer.playerName);
            m.setAttribute("live", session.streamPlayer.live ? "true" : "false");
            session.sendMessage(m, true);
        } else if (isUrl()) {
            session.setLatestPlaying(this);
            session.send(session.buildSeekNode(scale, offset));
        } else {
            XmlNode m = new XmlNode("e");
            m.setAttribute("cmd", "stop");
            m.setAttribute("pid", pid);
            session.send(m);
        }
        markSent();
    }

    /**
     * Gives the plugin's message to this request; true when the message answered it and is
     * handled. An "isstopped" ends a url request but is left to the session.
     */
    boolean handleReply(String cmd, XmlNode m) {
        if (finished || !sent) {
            return false;
        }
        if (name.equals("open")) {
            if (cmd.equals("isopen")) {
                onOpened.run();
                finish();
                return true;
            }
            if (cmd.equals("authenticate")) {
                // The plugin waits for credentials; setAuthInfo sends them and marks this sent again.
                sent = false;
                if (!session.streamPlayer.authenticate(m.getAttributeOrDefault("authid", null))) {
                    session.streamPlayer.handleProblem(new ProblemDetails(m).addProblem("authenticate"));
                }
                return true;
            }
        } else if (isUrl()) {
            if (cmd.equals("url")) {
                String url = m.getAttributeOrDefault("playerurl", null);
                if (url == null) {
                    session.log(session + "protocol error: no playerurl attribute in url reply. ");
                } else {
                    session.streamPlayer.handleNewUrl(url);
                }
                finish();
                return true;
            }
            if (cmd.equals("isstopped")) {
                finish();
                return false;
            }
        } else if (cmd.equals("isstopped")) {
            session.pid = null;
            finish();
            return true;
        }
        return false;
    }

    private void finish() {
        finished = true;
        for (int i = 0; i < callbackNames.size(); ++i) {
            ((Runnable) callbacks.lookup(callbackNames.getAt(i))).run();
        }
        callbackNames.reset();
        callbacks.clear();
    }

    @Override
    public String toString() {
        return "PluginCommand(" + name + ")";
    }
}
