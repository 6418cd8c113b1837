/*
 * Drives a UDP retry exchange. It starts from an initial config, sends requests to the port each
 * config names, and takes newer configs from XML packets. A tryNext of -1 means there is no
 * further port, which ends the task with status 40001. onReady opens the source's task and submits
 * the timer, and each send reschedules that timer for 500. The pending frame must be set through
 * setPending before scheduleNext can send.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.xml.XmlContext;

public final class SessionController extends AbstractTimedTask implements PacketListener {
    private UdpRetryConfig current;
    private AbstractFrame pending;
    private final PortAddress source;
    private final ReschedulableTask timer;
    private final String host;

    /**
     * A packet that fails to parse is logged and dropped. A packet that is not valid is replaced
     * by its clamped form before use.
     */
    @Override
    public void onPacket(PooledMessage message) {
        UdpRetryConfig packet = null;
        try {
            packet = UdpRetryConfig.parse(XmlContext.parseDocument(message.getView()));
        } catch(ParseException2 ex) {
            Log2.log(ex, "{%]PzY", 12, "{%]rdY");
        } if(packet != null) {
            if(isLogging())Log2.log((Object)("{%]9ec" + packet + "{%]ZAR"), 15, "{%]rdY");
            if(!packet.isValid())packet = packet.clamped();            
            // Only a packet with a higher session id than the current one is taken, so repeated or
            // older packets change nothing.
            if(packet.sessionId>current.sessionId) {
                if (packet.tryNext== -1) {
                    if(isLogging())Log2.log((Object)("" + packet), 15, "{%]rdY");
                    Log2.log((Object)("{%]XFO" + packet.maxPositive), 15, "{%]rdY");
                    current = packet;
                    applyStatus(40001);
                } else {
                    if(isLogging())Log2.log((Object)("" + packet), 15, "{%]rdY");
                    current = packet;
                    if(isLogging())Log2.log((Object)("{%]zmt" + packet.tryNext), 15, "{%]rdY");
                    scheduleNext();
                }
            }
        }
    }

    SessionController(Connection2 owner, PortAddress source, UdpRetryConfig rv, String host) {
        super(owner);
        this.source = source;
        this.current = rv;
        this.host = host;
        timer = new ReschedulableTask(scheduler, new LogTask3(this));
        // An initial config with tryNext -1 finishes the controller at once, before anything is
        // sent.
        if (rv.tryNext == -1) {
            applyStatus(40001);
        } else if(isLogging())Log2.log((Object)("" + rv), 15, "{%]rdY");
    }

    /**
     * Does nothing once stopped. For a port it sends an unsized request through forward and then a
     * final one through deliver, logging each that is refused. It then arms the timer for 500.
     */
    private void scheduleNext() {
        if(!isStopped()) {
            int port = current.tryNext;
            if (port == -1) {
                Log2.log((Object)"{%]yUw", 5, "{%]rdY");
                applyStatus(40001);
            } else {                
                int version = source.getVersion();
                if(isLogging())Log2.log((Object)("{%]Wsq" + port), 15, "{%]rdY");
                UdpRequest request = UdpRequest.ofUnsized(host, port, version);
                if (!pending.forward(null, request.toBuffer(), 1, source)) {
                    Log2.log((Object)"{%]SYW", 15, "{%]rdY");
                }
                request = UdpRequest.ofFinal(host, port, version);
                if (!pending.deliver(request.toBuffer(), source)) {
                    Log2.log((Object)"{%]09A", 15, "{%]rdY");
                }
                timer.reschedule(500L);                
            }
        }
    }
   
    private static final boolean isLogging() {
        return ProxyAwareSession.isDebugEnabled();
    }
    
    /**
     * Creates the source's connect task with default options, submits it, and gives it a result
     * handler bound to this controller; the timer is submitted last.
     */
    @Override
    protected void onReady() {
        ResponseHandler handle = source.createTask(
                scheduler.getTransport(), ConnectOptions.DEFAULT);
        submit(handle);
        handle.handleResponse(new ConnectResultHandler(this, handle));
        submit(timer);
    }
    

    /**
     * Connected once the current config's maxPositive reaches 508; getVersion returns that same
     * value, or 0 when there is no config.
     */
    boolean isConnected3() {
        return current != null && current.maxPositive >= 508;
    }

    static boolean accept(SessionController controller, SslChannel channel) {
        return controller.offerTask(channel);
    }
    

	static AbstractFrame getPending(SessionController controller) {
		return controller.pending;
	}

	static void setPending(SessionController controller, AbstractFrame frame) {
		controller.pending = frame;
	}

	int getVersion() {
		return current==null ? 0 : current.maxPositive;
	}

	static void scheduleNext(SessionController controller) {
		controller.scheduleNext();
	}

	static void scheduleTimer(SessionController controller) {
		controller.timer.schedule();
	}

	static boolean isValid(SessionController controller, int status) {
		return controller.applyStatus(status);
	}

	static UdpRetryConfig getCurrent(SessionController controller) {
		return controller.current;
	}

}
