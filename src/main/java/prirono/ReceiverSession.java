/*
 * Runs one packet connection's send and receive logic on top of AbstractThrottle. The constructor
 * parses ConnectionSettings, then builds an RttEstimator, a congestion DataChannel, a
 * SegmentPinger receive queue and a SendWindow pacer that all share those settings. Outgoing data
 * enters through offer or continueWrite and leaves through pumpOutput, which fills packets from
 * the pacer and receive queue, emits them and arms channel timers. Incoming packets arrive through
 * setFilter, which updates RTT, acks and receive state and may answer with a reset copy.
 * setLevelValue records the status and also shuts down any TransferStats target.
 */
package prirono;

import prirono.util.Pair;

public final class ReceiverSession extends AbstractThrottle implements StreamControl
{
    public static final SessionFactory2 NORMAL_FACTORY = new PacketFactory();
    public static final SessionFactory2 SECOND_FACTORY = new PacketFactory2();
    public static final SessionFactory2 THIRD_FACTORY = new RPacket4Factory();
    
    private short windowLimit;   
    private boolean finishedSending = false;
    private boolean finishFlagSeen = false;
    /**
     * Ack-timer phase: 0 idle, 1 ack timer armed in slot 4, 2 one packet must go out without
     * waiting.
     */
    int phase = 0;
    private boolean stopped = false;

    private RttEstimator outbound;
    private SendWindow pacer;
    private ConnectionSettings settings;
    private SegmentPinger receiveQueue;
    private DataChannel flushQueue;
  
    ReceiverSession(PacketSink channel, String options, LogOptions exclog, short defaultMTU)
    {
        super(channel, 5, exclog);
        
        if (exclog.console) Log2.log((Object) (exclog.header + "{%]TOI"), 15, "{%]0mz");

        this.settings = ConnectionSettings.parse(options, defaultMTU);
        // The drop probability is logged only when it is configured.
        if (settings.dropProbability != 0)
        {
            Log2.info(exclog.header + "{%]mLY" + settings.dropProbability);
        }
        
        if (settings.debugMask != Integer.MIN_VALUE) exclog.setFlags(settings.debugMask);
        
        // Order matters: flushQueue must exist before receiveQueue, which takes it, and outbound
        // before pacer.
        this.outbound = new RttEstimator(exclog, settings);
        this.flushQueue = settings.congestionConfig.create(exclog, settings, this);
        receiveQueue = new SegmentPinger(exclog, settings, this, flushQueue);
        this.pacer = new SendWindow(outbound, exclog, settings, this);
    }
    
 
    @Override
    public boolean isActive()
    {
        return receiveQueue.isActive();
    }


    @Override
    protected void setLevelValue(int value)
    {
        // After the base class stores the level, the level is logged with the receive queue's
        // state, and any TransferStats target is shut down and dropped.
        super.setLevelValue(value);
       
        if (options.console)
        {
            if (receiveQueue != null)
                Log2.log((Object) (options.header + "{%]O8+" + StatusCodes.describeCode(value) + "{%]SEm" + receiveQueue.describe()), 15, "{%]0mz");
        }

        if (options.consoleTarget != null)
        {            
            options.consoleTarget.shutdown();
            options.consoleTarget = null;
        }       
    }


    @Override
    public void setTimeout(long timeoutAt)
    {
        pacer.reset(timeoutAt);
    }
 
    
    @Override
    public void compact()
    {
        // Reports any TransferStats target and then releases it.
        if (options.consoleTarget != null)
        {
            options.consoleTarget.report();
            options.consoleTarget = null;
        }
    }


    private void scheduleSend()
    {
        // Passes -1 as the base when the pacer has nothing buffered, otherwise the pacer's base,
        // together with the receive queue's next pong target.
        if (!pacer.hasBuffered())
        {
            super.updateMask(-1L, receiveQueue.nextPongTarget());
        }
        else
        {
            super.updateMask(pacer.getBase(), receiveQueue.nextPongTarget());
        }
    }


    void emitPacket(DataPacket pk)
    {
        // File logging covers only valid packets, while server logging covers every packet.
        if (options.file && pk.isValid())
        {
            Log2.log((Object) (options.header + "{%]nCs" + pk), 15, "{%]0mz");
        }
        if (options.server) Log2.log((Object) ("{%]bGg" + options.header + "{%]Zce" + pk), 15, "{%]0mz");
        channel.handlePeer(pk);
    }


    @Override
    public void setMode(int mode)
    {
        // Mode changes are ignored once the level is a failure code.
        if (!StatusCodes.isFailureCode(level))
        {
            Verify.state(!StatusCodes.isFailureCode(level));
            
            switch (mode)
            {
            // Counts one RTT timeout, backs off outbound, resets pacer and receive queue, then
            // sends at once.
            case 3:
                if (options.console) Log2.log((Object) (options.header + "{%]Mf4"), 15, "{%]0mz");
                if (options.consoleTarget != null)options.consoleTarget.rttTimeouts.onReceiveTime(1L);

                outbound.backoff();
                pacer.requestFlush();
                receiveQueue.reset();          
                pumpOutput();
                break;
                
            case 4:
                // Phase 2 skips the wait branch in pumpOutput, so one packet goes out at once and
                // phase then returns to 0.
                phase = 2;
                pumpOutput();
                break;
                
            default:
                super.setMode(mode);
            }
        }
    }


    /**
     * Loops until a break: each pass builds a packet, stops with status 40120 or waits, or else
     * emits the packet and re-arms the retransmission timer.
     */
    private void pumpOutput()
    {
        while (!stopped)
        {
            DataPacket pk = new DataPacket();
            pk.rttSample = outbound.advance();

            boolean controlEmpty = pacer.fillPacket(pk);
            int oneshot = receiveQueue.prepareRequest(pk);

            // The first FIN marks sending as finished only while the receive queue is still alive;
            // either way it is logged once.
            if (pk.fin && !finishFlagSeen)
            {
                finishFlagSeen = true;
                if (receiveQueue.isAlive())
                {
                    if (options.console) Log2.log((Object) (options.header + "{%]jQ8"), 15, "{%]0mz");
                 
                    finishedSending = true;
                }
                else
                {
                    if (options.console) Log2.log((Object) (options.header + "{%]ODq"), 15, "{%]0mz");
                }
            }


            // Data to send while the sending side is closed ends the session with 40120.
            if (controlEmpty && !isOpen())
            {   
                if (options.console) Log2.log((Object) (options.header + "{%]QzD"), 15, "{%]0mz");

                this.setLevelValue(40120);
                break;                
            }
            
            // Nothing to send right now: arm the ack timer if needed and wait.
            if (!controlEmpty && oneshot != 0 && phase != 2) 
            {                
                // Only oneshot 1 from phase 0 arms the ack timer; later passes keep the timer that
                // is already running.
                if (oneshot == 1 && phase == 0)
                {
                    phase = 1;
                    this.channel.setProgress(4, settings.ackTimeout);
                }
                    
                this.scheduleSend();
                break;
            }

            // Sending a packet cancels a pending ack timer in slot 4.
            if (phase == 1) this.channel.setProgress(4, 0);
            phase = 0;
          
            receiveQueue.finishPacket(pk);
            
            emitPacket(pk);
            // Arms the retransmission timer (slot 3) with the current timeout after every emitted
            // packet.
            this.channel.setProgress(3, outbound.currentTimeout());            
        }                
    }


    @Override
    public boolean isReady()
    {
        return pacer.isStale();
    }


    @Override
    public int getCapacity()
    {
        // The configured packet size is capped by the peer's SYN mtu when known, minus 50, and
        // floored at 300. For example, 1500 with a peer mtu of 1200 gives 1150, while 320 gives
        // 270, which is logged and raised to 300.
        int result = settings.maxTcpPacketSize;
        if (windowLimit != 0)
        {
            result = (short) Math.min(windowLimit, result);
        }
        
        result -= 50;
        short size = (short) result;
        
        if (size < 300)
        {
            Log2.log((Object) ("{%]eqF" + size + "{%]Wun"), 15, "{%]0mz");
            size = 300;
        }
        
        return size;
    }


    @Override
    public void continueWrite()
    {
        pacer.requestFlush();
        pumpOutput();
    }


    @Override
    public void clear()
    {
        // An incomplete receive queue ends the session with status 40120 before anything is
        // flushed.
        if (!receiveQueue.isComplete())
        {
            this.setLevelValue(40120);
            return;
        }
        
        if (pacer.flushEof()) pumpOutput();

        // Throttles with two flags: whether the session should keep receiving, because it has not
        // finished sending and the receive queue is alive, and whether the pacer still holds data.
        this.startThrottle(!finishedSending && receiveQueue.isAlive(), pacer.hasBuffered());
    }


    @Override
    public Object control(int cmd, Object value)
    {
        // Command 3 sets option flags, 7 replaces the TransferStats target and returns it, 8 calls
        // the base setMode and bypasses this class's mode handling and failure guard, and 9
        // dispatches an array to flushQueue; every other command returns null.
        switch (cmd)
        {
        case 3:
            options.setFlags(((Integer) value).intValue());
            break;
            
        case 7:
            if (options.consoleTarget != null) options.consoleTarget.shutdown();

            // The Pair carries the NetAddress first and the Connection2 second; the executor for
            // that address comes from the connection's scope.
            Pair x = (Pair) value;
            Connection2 base2 = (Connection2) x.second;
            NetAddress addr = (NetAddress) x.first;
            DelegatingExecutor executor = base2.getScope().getExecutor(addr);
            options.consoleTarget = new TransferStats(base2, executor);
            return options.consoleTarget;

        case 8:
            super.setMode((Integer) value);
            break;

        case 9:    
            if (value != null)flushQueue.dispatch((Object[])value);
            break;
        }
        
        return null;
    }


    private void sendCopy(DataPacket pk)
    {
        DataPacket reject = DataPacket.copyWithRst(pk);
        // copyWithRst may yield null, and then nothing is sent.
        if (reject != null) emitPacket(reject);
    }

    
    @Override
    public boolean offer(PacketData p)
    {
        boolean result;
        
        // Output is pumped only when the pacer accepts the data; a refusal returns false and sends
        // nothing.
        if (pacer.enqueue(p))
        {
            pumpOutput();
            result=true;
        }
        else
        {
            result = false;
        }
        
        return result;
    }


    @Override
    public void setFilter(TrackedPeer packet)
    {
        if (options.file && packet.isValid())
        {
            Log2.log((Object) (options.header + "{%]4tu" + packet), 15, "{%]0mz");
        }
        
        if (options.sourceInfo) Log2.log((Object) ("{%]HLC" + options.header + "{%]Zce" + packet), 15, "{%]0mz");
         
        DataPacket pk = (DataPacket) packet;
        // A SYN's mtu becomes the window limit used by getCapacity.
        if (pk.syn) windowLimit = pk.mtu;
        
        if (pk.rst)
        {
            this.setLevelValue(40024);
            return;
        }
      
        outbound.setLevel(pk.rttSample);

        // A rejected ack or a receive status other than 10000 answers with a reset copy of the
        // packet and ends with status 40104 or the returned status.
        if (!pacer.handleAck(pk))
        {

            sendCopy(pk);
            setLevelValue(40104);
            return;
        }

        int status = receiveQueue.processResponse(pk);
        if (status != 10000)
        {
            sendCopy(pk);
            setLevelValue(status);
        }
        else
        {
            // On success, output is pumped unless the pacer is done and ready.
            if (!pacer.isDone() || !isReady()) pumpOutput();
        }
    }   


    @Override
    public PacketData poll()
    {
        return receiveQueue.currentState();
    }


    @Override
    public boolean isEmpty()
    {
        return pacer.hasRoom();
    }
}
