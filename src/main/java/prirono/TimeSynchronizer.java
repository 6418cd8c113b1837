/*
 * Keeps a linear estimate of remote time as a function of the local clock and serves it through
 * currentTime2. recordExchange stores each exchange's timestamps as low and high Range samples,
 * then recalculate builds a ClockEstimate; applySample installs its base, offset and 2^32-scaled
 * rate, and updateSlope plans a linear ramp so returned times move gradually from the old model to
 * the new one. When OS wall time agrees with the model within the margin it is returned directly
 * and rechecked on each read; a backward step or jump falls back to the model and blocks OS time
 * for at least an hour.
 */
package prirono;

import prirono.util.IsoDateTime;
import prirono.util.TextAppender;

public final class TimeSynchronizer extends LogTarget{
    /**
     * Size in ms of the last correction, old estimate minus new, worked off linearly until
     * settleTime over transientWindow ms: with error 500 and window 25001, a raw estimate 12500 ms
     * before settleTime is raised by 500*12500/25001 = 249.
     */
    private int transientError = 0;
    private boolean updating = false;
    /**
     * Created on the first applySample; recordExchange skips statistics until then.
     */
    OctotimeSettings statsRecord;
    private final RunnableQueue lock;
    long crossTime;
    double slope;
    private boolean osTimeValid = false;
    private RunnableQueue pendingRequest = null;
    private long lastLocalTime, lastOsTime;
    private long lastQueryTime;
    long baseTime;
    private int slopeFactor;
    private int transientWindow;
    final MonitorLock monitor;
    /**
     * Local time before which OS time is not trusted; extendBlock and enterFailure only push it
     * later, while applySample sets it an hour past now when its OS check fails.
     */
    long blockUntil = 0L;
    private long lastEstimate = 0L;
    private long lastPeak = 0L;
    private final Connection2 executor;
    long minDelay = 0L;
    final Clock clockSource;
    private long offset = 0L;
    
    private int margin = 0;
    
    private double halfWidth = 0.;
    
    private final ReconnectTask worker;
    
    private long settleTime = 0L;
    
    private long timeSkew = 0L;
    final SlidingWindowQueue lowSamples;
    final SlidingWindowQueue highSamples;
    /**
     * 10003 until start, 10005 after it, 10000 once estimates are produced.
     */
    private int state;
    
    /**
     * Value on the line through x and y at local time t: x=(1000,5000), y=(3000,5010), t=2000
     * gives 5000+10*1000/2000 = 5005. Differences are narrowed to int, so the spans must fit in an
     * int of milliseconds.
     */
    static final long interpolateAt(Range x,long t,Range y) {
        int dx = (int)(y.local-x.local);
        int t2 = (int)(t-x.local);
        int dy = (int)(y.remote-x.remote);
        long result = dx==0?
            (x.remote+y.remote)/2L //Coincident samples: take the average
            : x.remote+(long)dy*t2/dx;
        return result;
    }
    
    /**
     * findCrossing calls this only after a strict comparison of the two local times, so the
     * divisor is never zero there.
     */
    private final double computeSlope(Range from,Range to){
        return (double)(to.remote-from.remote)/(to.local-from.local);
    }
    
    /**
     * OS time at local instant from, assuming both clocks advanced equally since: osNow 9000,
     * localNow 500, from 300 gives 8800.
     */
    private static final long extrapolate(long from,long localNow,long osNow){
        return osNow-(localNow-from);
    }
    
    /**
     * Walks x backward from its last point and y forward from its first, moving each end of the
     * candidate line past points strictly on the wrong side of it. cursorHigh-cursorLow can only
     * grow, so the loop ends when a pass leaves it unchanged. Success needs the two ends in the
     * local order opposite to the heaps' direction; then slope and crossTime, the line's value at
     * at, are set.
     */
    final boolean findCrossing(CandidateHeap x,CandidateHeap y,long at){
        boolean ascending;
        if(x.top>0)
            ascending = x.last.local>x.first.local;
        else if(y.top>0)
            ascending = y.last.local>y.first.local;
        else
            return false;
        int cursorLow = x.top;
        int cursorHigh = 0;
        Range stepLow = x.last;
        Range stepHigh = y.first;
        boolean found = false;
        // Narrow both hulls until neither cursor moves any more
        while(true){
            int before = cursorHigh-cursorLow;
            int n1;
            for(n1 = cursorLow-1;n1>=0;--n1){
                Range low = x.items[n1];
                long cross = interpolateAt(stepLow,low.local,stepHigh);
                if(low.remote<=cross)
                    break;
                stepLow = low;
                cursorLow = n1;
            }
            int n2;
            for(n2 = cursorHigh+1;n2<=y.top;++n2){
                Range high = y.items[n2];
                long cross = interpolateAt(stepLow,high.local,stepHigh);
                if(high.remote>=cross)
                    break;
                stepHigh = high;
                cursorHigh = n2;
            }
            if(before==cursorHigh-cursorLow){
                boolean mac;
                if(ascending)
                    mac = stepLow.local>stepHigh.local;
                else
                    mac = stepLow.local<stepHigh.local;
                if(mac){
                    found = true;
                    this.slope = computeSlope(stepLow,stepHigh);
                    this.crossTime = interpolateAt(stepLow,at,stepHigh);
                }
                break;
            }
            
        }
        
        return found;
    }
    
    /**
     * Plans the ramp from lastEstimate to the new estimate only when an earlier estimate exists
     * and the last query fell within 28,800,000 ms (eight hours) before the estimator's deadline;
     * otherwise any ramp is cleared.
     */
    private void updateSlope(ClockEstimate estimator,long estimate){
        double rate;
        if(this.lastEstimate!=0L && this.lastQueryTime>=estimator.deadline-28800000L){
            if(this.lastPeak<this.lastQueryTime)
                this.lastPeak = this.lastQueryTime;
            
            double previousRate;
            if(this.settleTime>=estimate && this.transientWindow>0)
                previousRate = (double)this.transientError/(double)this.transientWindow;
            else
                previousRate = 0.;
            this.transientError = (int)(this.lastEstimate-estimate);
            this.logEvent(this.lastQueryTime,"estimate changes from "+this.lastEstimate+" to "+estimate);
            // True only when the int cast of the difference overflowed; the ramp and OS time are
            // then dropped.
            if(this.transientError+estimate!=this.lastEstimate){
                this.osTimeValid = false;
                this.settleTime = 0L;
                Log2.log((Object)("{%]UK4"+new IsoDateTime(this.lastEstimate)+"{%]dzd"+new IsoDateTime(estimate)),12,"{%]lJ4");
                return;
            }else if(this.transientError==0){
                this.settleTime = 0L;
                return;
            }else{
                // Rate is error/100000, clamped: 500 ms gives 0.005, raised to 0.02 for a window
                // of 25001 ms; 200000 ms gives 2, capped at 0.9 for 222223 ms. Negative errors
                // keep their sign and have no upper cap.
                rate = (double)this.transientError/1.0E5D;
                // Only a steeper earlier ramp of the same sign wins; opposite signs give a
                // negative ratio.
                if(previousRate/rate>1.0D){
                    // The running ramp is steeper: keep its rate
                    rate = previousRate;
                }else if(Math.abs(rate)<0.02D){
                    if(rate<0.0D){
                        rate = -.02;
                    }else
                        rate = .02;
                }
                if(rate>0.9D)
                    rate = 0.9D;
            }
            // Error and rate share a sign, so the quotient is never negative and the +1 keeps the
            // window at least 1, as checkQuiet expects.
            this.transientWindow = (int)((double)this.transientError/rate)+1;
            Assert.checkQuiet(this.transientWindow>0);
            this.settleTime = (long)this.transientWindow+estimate;
        }else
            this.settleTime = 0L;
        return;
    }
    
    /**
     * Rebuilds the model from the sample queues. If ClockEstimate cannot be built, minDelay is
     * cleared and nothing else changes. Otherwise the old model's prediction at the deadline is
     * fed back as a sample once lastPeak is set, lastPeak advances to the newest sample time, and
     * minDelay and the new model come from the estimator.
     */
    private final void recalculate(){
        ClockEstimate estimator;
        try{
            estimator = new ClockEstimate(this);
        }catch(StatusException csx){
            this.minDelay = 0L;
            return;
        }
        // True once the block has run out by the deadline; this flag becomes useOsTime for
        // nextTime and applySample.
        boolean blocked = this.blockUntil<=estimator.deadline;
        if(blocked)
            Log2.log((Object)"{%]SWq",100,"{%]lJ4");
        estimator.computeCenter();
        if(this.lastPeak!=0L){
            long predicted=this.computeTime(estimator.deadline);
            estimator.addSample(predicted);
        }
        this.lastPeak=Math.max(this.highSamples.latestTime(),this.lowSamples.latestTime());
        this.minDelay = estimator.nextTime(blocked);
        this.applySample(estimator,blocked);
    }
    
    /**
     * Milliseconds until minDelay on the local clock, or 0 once reached or when the OS check
     * fails. With OS time valid the wait is capped: now 1000 and minDelay 250000 give 100000, or
     * 249000 without OS time.
     */
    final int getDelay(){
        synchronized(monitor){
            long now = clockSource.currentTime();
            if(this.osTimeValid)
                try{
                    this.checkedOsTime(now);
                }catch(ClockEstimatorFailure csx){
                    return 0;
                }
            return now<this.minDelay?
                this.osTimeValid&&this.minDelay>now+100000L?
                    100000
                    :(int)(this.minDelay-now)
                :0;
        }
    }
    
    /**
     * Before state 10000 the offset is seeded once from the wall clock and the state is logged or
     * advanced; during an applySample update the result is lastEstimate plus local time since
     * lastQueryTime. Otherwise OS time is used when valid, falling back to the model if its check
     * fails, and the ramp is added before the result is stored.
     */
    private long estimateTime(long localTime){
        if(this.state!=10000){
            if(this.offset==0L){
                // Seed the offset from the wall clock
                this.offset = System.currentTimeMillis()%631152000000L;
                if(this.offset<315532800000L)
                    this.offset+=631152000000L;
                this.baseTime = localTime;
                this.slopeFactor = 0;
            }
            if(this.state==10003){
                Log2.log((Object)"{%]2Lt",4101,"{%]lJ4");
            }else if(this.pendingRequest!=null){
                Log2.log((Object)("{%]Uld{%]vtF"+formatTime(this.offset)),4234,"{%]lJ4");
                this.state = 10000;
                this.pendingRequest = null;
            }else
                Log2.report("{%]Uld",4101,"{%]lJ4");
        }else if(this.updating)
            return this.lastEstimate+localTime-this.lastQueryTime;
        long estimate;
        if(this.osTimeValid)
            try{
                estimate = this.checkedOsTime(localTime);
            }catch(ClockEstimatorFailure failure){
                estimate = this.computeTime(localTime);
            }
        else
            estimate = this.computeTime(localTime);
        // Spread the last correction over the transient window
        if(estimate<this.settleTime)
            estimate += (long)this.transientError*(int)(this.settleTime-estimate)/this.transientWindow;
        // Storing the post-ramp value lets updateSlope measure the next jump from what callers
        // actually received.
        this.lastQueryTime = localTime;
        this.lastEstimate = estimate;
        return estimate;
    }
    
    /**
     * Installs the estimator's model under monitor, then updates statistics outside it. margin is
     * half the bound span rounded up, e.g. bounds 100 and 107 give 4. With useOsTime, OS time is
     * kept only within margin of the new prediction. Either way updateSlope receives the new time
     * at lastQueryTime, so the ramp measures the jump at the last answered query.
     */
    void applySample(ClockEstimate estimator,boolean useOsTime){
        long osNow = Time.wallClockMillis();
        synchronized(this.monitor){
            this.logState("{%]e37");
            this.logEvent(this.lastQueryTime,"last octotime query returned "+this.lastEstimate);
            this.updating = true;
            this.baseTime = estimator.deadline;
            this.offset = estimator.center;
            this.slopeFactor = estimator.fixedPoint;
            this.margin = (int)(estimator.highBound-estimator.lowBound+1L)/2;
            this.halfWidth = (estimator.upperSlope-estimator.lowerSlope)/2.;
            this.osTimeValid = useOsTime;
            long estimate;
            
            if(this.osTimeValid){
                long localNow = clockSource.currentTime();
                long predicted = this.computeTime(localNow);
                if(Math.abs((int)(osNow-predicted))<this.margin){
                    this.lastLocalTime = localNow;
                    this.lastOsTime = osNow;
                    estimate = extrapolate(this.lastQueryTime, localNow, osNow);
                }else{
                    Log2.log((Object)("{%]HIV"+new IsoDateTime(osNow)+"{%]gn/"+new IsoDateTime(predicted)),15,"{%]lJ4");
                    this.osTimeValid = false;
                    this.blockUntil = 3600000L+localNow;
                    estimate = this.computeTime(this.lastQueryTime);
                }
            }else
                estimate = this.computeTime(this.lastQueryTime);
            this.updateSlope(estimator,estimate);
            this.logState("{%]qXE");
            this.updating=false;
        }
        this.state = 10000;
        this.pendingRequest = null;
        if(this.statsRecord==null){
            Log2.log((Object)(this+"{%]/cH"+new IsoDateTime(this.offset)),15,"{%]lJ4");
            this.statsRecord = new OctotimeSettings(this.executor);
            this.statsRecord.estimateCountSetting.set(1L);
        }else
            this.statsRecord.estimateCountSetting.add(1L);
        this.statsRecord.useOsTimeSetting.set(useOsTime?1:0);
        this.statsRecord.marginAfterSetting.set(this.margin);
        // slopeFactor is scaled by 2^32, so dividing by 4294, about 2^32/10^6, gives parts per
        // million.
        this.statsRecord.ratePpmSetting.set(estimator.fixedPoint/4294L);
        this.statsRecord.estimateMethodSetting.markFailed(estimator.description);
        this.statsRecord.errorRampSetting.set(this.transientError);
        this.statsRecord.estimateIntervalSetting.set(estimator.deadline-estimator.boundStart);
        this.statsRecord.stampServerSetting.set(this.offset);
        this.statsRecord.stampOsSetting.set(osNow);
    }
    
    private final void logState(String label){
        this.logEvent(this.baseTime,label+": "+this.offset+"; slope "+this.slopeFactor+"; transient "+this.transientError+"/"+this.transientWindow+"  ends "+this.settleTime+"; OStime="+this.osTimeValid);
    }
    
    /**
     * Rebases the model on the last accepted OS reading with zero slope, so computeTime then
     * returns lastOsTime plus local time since lastLocalTime; clears minDelay and blocks OS time
     * for at least an hour, returning the exception for the caller to throw.
     */
    private final ClockEstimatorFailure enterFailure(long localTime){
        this.osTimeValid = false;
        this.offset = lastOsTime;
        this.baseTime = lastLocalTime;
        this.slopeFactor = 0;
        this.minDelay = 0L;
        this.logState("{%]ry7");
        long until = 3600000L+localTime;
        if(this.blockUntil<until)
            this.blockUntil = until;
        return new ClockEstimatorFailure();
    }
    
    /**
     * Accepts the OS clock only if it has not gone backwards and its elapsed time differs from the
     * local clock's by at most 100 ms plus 1 ms per local second: over 60000 local ms, 60150 OS ms
     * passes (50*1000 <= 60000) and 60250 fails (150*1000 > 60000).
     */
    private final long checkedOsTime(long localTime) throws ClockEstimatorFailure{
        long localElapsed = Math.max(localTime-this.lastLocalTime,0L);
        long osNow = Time.wallClockMillis();
        long osElapsed;
        if(osNow<this.lastOsTime){
            this.logEvent(localTime,"OS time went backwards from "+this.lastOsTime+" to "+osNow);
            throw this.enterFailure(localTime);
        }else{
            osElapsed = osNow-this.lastOsTime;
            if((Math.abs(localElapsed-osElapsed)-100L)*1000L>localElapsed){
                this.logEvent(localTime,"OS time went bad - it jumped from "+this.lastOsTime+" to "+osNow+" since "+this.lastLocalTime+" i.e. "+osElapsed+" ms during "+localElapsed+" local ms");
                throw this.enterFailure(localTime);
            }else{
                this.lastLocalTime = localTime;
                this.lastOsTime = osNow;
                return osNow;
            }
        }
    }
    
    @Override
    public boolean isVerbose(){
        // && binds tighter than ||, so state 10000 alone makes this true.
        return this.pendingRequest!=null && state != 10003 || state==10000;
    }
    
    /**
     * Pairs (localOrigin, remoteImage) as a low sample and (remoteOrigin, localImage) as a high
     * one; the round trip is (remoteOrigin - localOrigin) - (localImage - remoteImage). A zero
     * remoteImage skips the low sample and its statistics. OS time above remoteImage at
     * localOrigin, or below localImage at remoteOrigin, extends the block 4200000 ms past that
     * local time.
     */
    void recordExchange(long localOrigin,long remoteImage,long localImage,long remoteOrigin){
        long localStamp = this.clockSource.currentTime();
        long osStamp = Time.wallClockMillis();
        if(remoteImage!=0L){
            long ts2 = extrapolate(localOrigin,localStamp,osStamp);
            if(ts2>remoteImage)
                extendBlock(localOrigin);
            synchronized(this.monitor){
                this.lowSamples.add(new Range(localOrigin,remoteImage));
            }
            long remoteMidpoint = (remoteImage+localImage)/2L;
            long localMidpoint = (localOrigin+remoteOrigin)/2L;
            
            // The first exchange fixes timeSkew, so offsetSetting reports drift from it: midpoints
            // 5011 and 1010 give a skew of 4001 and an offset of 0 for that exchange.
            if(timeSkew==0L){
                timeSkew = remoteMidpoint-localMidpoint;
            }
            if(this.statsRecord!=null){
                this.statsRecord.rttSetting.set(remoteImage-localOrigin+remoteOrigin-localImage);
                this.statsRecord.offsetSetting.set(localMidpoint+timeSkew-remoteMidpoint);
                this.statsRecord.offsetOsSetting.set(osStamp-remoteMidpoint);
            }
        }
        long ts3 = extrapolate(remoteOrigin,localStamp,osStamp);
        if(ts3<localImage)
            extendBlock(remoteOrigin);
        synchronized(this.monitor){
            this.highSamples.add(new Range(remoteOrigin,localImage));
        }
        if(this.statsRecord!=null){
            // The model's margin widened by the slope half-width over the time since baseTime.
            this.statsRecord.marginBeforeSetting.set((long)this.margin+(long)(this.halfWidth*(remoteOrigin-this.baseTime)));
        }
        this.recalculate();
    }
    
    private final void extendBlock(long localTime){
        long until = 4200000L+localTime;
        if(blockUntil<until)
            blockUntil = until;
    }
    
    private void logEvent(long localTime,String message){
        Log2.log((Object)("{%]ZAQ"+localTime+"{%]ZUv"+message),4196,"{%]lJ4");
    }
    
    
    /**
     * Acts only in the initial state 10003: moves to 10005, queues any pending request on the
     * executor, and starts the worker after leaving monitor.
     */
    @Override
    public void start(){
        synchronized(this.monitor){
            if(state!=10003)
                return;
            Log2.log((Object)("{%]yHa"+this),15,"{%]lJ4");
            this.state = 10005;
            if(this.pendingRequest!=null)
                this.executor.runLater(this.pendingRequest);
        }
        this.worker.start();
    }
    
    @Override
    public long currentTime2(){
        synchronized(this.monitor){
            long result = this.clockSource.currentTime();
            return estimateTime(result);
        }
    }
    
    /**
     * Adds the 2^32-scaled slope correction to elapsed time: slopeFactor 42949 over 1000000 ms
     * adds 9 ms, since 42949*10^6 >> 32 is 9.
     */
    private final long computeTime(long localTime){
        long elapsed = localTime-this.baseTime;
        return elapsed+((long)this.slopeFactor*elapsed>>32)+this.offset;
    }

	/**
	 * Starts in state 10003 with an empty model; the lock queue is subscribed to the worker's
	 * connector, and the local clock comes from the executor's context.
	 */
	public TimeSynchronizer(Connection2 lo){
        this.monitor = MonitorLock.create(this,"{%]2BE");
        this.baseTime = 0L;
        this.state = 10003;
        this.lock = new RunnableQueue();
        this.pendingRequest = null;
        this.minDelay = 0L;
        this.lastEstimate = 0L;
        this.lastPeak = 0L;
        this.offset = 0L;
        this.margin = 0;
        this.halfWidth = 0.0D;
        this.settleTime = 0L;
        this.timeSkew = 0L;
        this.blockUntil = 0L;
        this.lowSamples = new SlidingWindowQueue();
        this.highSamples = new SlidingWindowQueue();
        this.executor = lo;
        this.clockSource = lo.getContext();
        this.worker = new ReconnectTask(this,this.executor);
        this.worker.connector.subscribe(this.lock);
    }

    @Override
    public void describe(TextAppender tf) {
    }

    @Override
    public void dispatch(PendingTask r) {
        worker.connector.subscribe(r);
    }

    @Override
    public boolean isAdvancing() {
        return state == 10000;
    }
}
