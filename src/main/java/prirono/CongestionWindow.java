/*
 * Tracks a send window counted in units of 10000, with a three-state machine (slow start,
 * congestion avoidance, halving) that sets how fast the window grows. sendWithTimeout grows the
 * window for each data-bearing item. send spends whole units and stamps a running counter on the
 * packet, tryReserve reacts to a loss, and flush restarts slow start. dispatch can create a
 * TimeAccumulator from rate parameters; while it exists, its count decides whether budget is
 * pending, which gates the loss and growth rules. close turns the item count since the last close
 * into an extra growth rate.
 */
package prirono;

public final class CongestionWindow implements DataChannel {
    /**
     * Data-bearing items seen by sendWithTimeout since the last close; close resets it to 0.
     */
    private int ackCount;
    /**
     * Extra growth added per item in congestion avoidance while budget is pending; only close sets
     * it.
     */
    private int ackRate;
    /**
     * Lowest count the accumulator is allowed to sink to, derived from floor by dispatch.
     */
    private int floorBytes;
    /**
     * dispatch also copies this into dropCount when it gets seven or more values.
     */
    private int minAcks = 4;
    private int lossLimit = 2;
    private int ceiling = 10000;
    private int floor = -10000;
    private int slowStartStep = 30000;
    private int state = 0;
    /**
     * Time of the last switch to halving; -1 until the first loss.
     */
    private long lastLossTime = -1L;
    /**
     * Losses still tolerated in slow start before switching to halving; refilled from lossLimit.
     */
    private int dropCount;
    private int window;
    /**
     * Running total of units spent by send; the byte cast lets it wrap past 127.
     */
    private byte extraCounter;
    private prirono.util.TimeAccumulator accumulator;
    private LogOptions logOptions;
    private ConnectionSettings settings;
    private Clock clock;
    private static final int WINDOW_PAGE_RATE = 10000;
    private static final int WINDOW_PAGE_MINUS_MIN_RTT_RATE = 5000;
    private static final int SLOW_START = 0;
    private static final int CONGESTION_AVOIDANCE = 1;
    private static final int HALF_FOLDING = 2;

    private void setState(int newState, String reason) {
        if(this.state != newState) {
            if(this.logOptions.console) {
                Log2.log((Object) new StringBuilder(String.valueOf(this.logOptions.header)).append("{%]+q8").append(stateName(this.state)).append("{%]dzd").append(stateName(newState)).append("{%]ZAW").append(reason == null?"":"{%]0xc" + reason).toString(), 15, "{%]Zf7");
            }

            this.state = newState;
        }

    }

    @Override
    public void close() {
        if(this.hasPending()) {
            // Fewer items give a larger rate, capped at 10000: minAcks 4 and 8 items give
            // 4*10000/8 = 5000, while 2 items give 4*10000/4 = 10000.
            this.ackRate = this.minAcks * WINDOW_PAGE_RATE / Math.max(this.ackCount, this.minAcks);
        } else if(this.state == CONGESTION_AVOIDANCE) {
            if(this.logOptions.console) {
                Log2.log((Object) new StringBuilder(String.valueOf(this.logOptions.header)).append("{%]Q4H").toString(), 15, "{%]Zf7");
            }

            // Only reached with no budget pending; congestion avoidance then gets one extra unit.
            this.window += WINDOW_PAGE_RATE;
        }

        this.ackCount = 0;
    }

    @Override
    public boolean tryReserve(int limit, long currentTime) {
        boolean ok = true;
        if(this.logOptions.console) {
            Log2.log((Object) new StringBuilder(String.valueOf(this.logOptions.header)).append("{%]Zce").append(limit).append("{%]TRg").append(currentTime).toString(), 15, "{%]Zf7");
        }

        // In slow start a loss only counts down dropCount; with the default lossLimit of 2, the
        // first call returns false and the second switches to halving and returns true.
        if(this.state == SLOW_START) {
            if(--this.dropCount <= 0) {
                this.setState(HALF_FOLDING, "packet dropped");
                this.lastLossTime = currentTime;
            } else {
                ok = false;
            }
        } else if(this.state != HALF_FOLDING && !this.hasPending()) {
            if(!this.hasPending()) {
                // Removes one unit, never going below 0.
                this.window = Math.max(0, this.window - WINDOW_PAGE_RATE);
            }

            this.setState(HALF_FOLDING, "packet dropped");
            this.lastLossTime = currentTime;
        } else {
            ok = false;
        }

        return ok;
    }

    @Override
    public void send(DataPacket item) {
        // Spends as many whole units as fit, capped at eight per delayed ack: window 35000 with
        // maxDelayedAcks 2 gives min(16, 3) = 3, leaving 5000.
        int incr = Math.min(this.settings.maxDelayedAcks * 8, this.window / WINDOW_PAGE_RATE);
        this.window -= incr * WINDOW_PAGE_RATE;
        this.extraCounter = (byte)(incr + this.extraCounter);
        item.extraCounter = this.extraCounter;
        // If the cap left more than one unit, the remainder is cut to 5000: window 120000 with
        // maxDelayedAcks 1 spends 8 units, leaves 40000, then drops to 5000.
        if(this.window > WINDOW_PAGE_RATE) {
            if(this.logOptions.console) {
                Log2.log((Object) ("{%]PLP" + this.window + "{%]dzd5000{%]jbk10000"), 15, "{%]Zf7");
            }

            this.window = 5000;
        }

    }

    @Override
    public void dispatch(Object[] extra) {
        int[] intExtra = prirono.util.ArrayUtils.toIntArray(extra);
        // Runs before the two-value block so the new ceiling and floor feed the accumulator built
        // below.
        if(intExtra.length >= 7) {
            this.dropCount = this.minAcks = intExtra[2];
            this.lossLimit = intExtra[3];
            this.slowStartStep = intExtra[4];
            this.ceiling = intExtra[5];
            this.floor = intExtra[6];
        }

        if(intExtra.length >= 2) {
            int bitsPerSecond = intExtra[0];
            int startCount = intExtra[1];
            // Replaces any earlier accumulator, so every dispatch with two or more values restarts
            // the count at startCount.
            this.accumulator = new prirono.util.TimeAccumulator(this.clock, bitsPerSecond, true, BandwidthUtil.bitsToBytesInt(bitsPerSecond, this.ceiling));
            this.floorBytes = BandwidthUtil.bitsToBytesInt(bitsPerSecond, this.floor);
            this.accumulator.update();
            this.accumulator.setCount(startCount);
        }

    }

    /**
     * With no accumulator, budget always counts as pending; otherwise only a count above 0 does.
     */
    private boolean hasPending() {
        boolean hasPending = true;
        if(this.accumulator != null) {
            this.accumulator.update();
            if(this.accumulator.getCount() <= 0L) {
                hasPending = false;
            }
        }

        return hasPending;
    }

    @Override
    public void sendWithTimeout(DataPacket item, long currentTime, boolean isTimeout) {
        if(item.hasData) {
            ++this.ackCount;
            if(this.accumulator != null) {
                this.accumulator.update();
                // Timeouts still count toward ackCount but consume nothing from the accumulator.
                if(item.hasData && !isTimeout) {
                    this.accumulator.consume(item.length);
                }

                // Keeps the count from sinking below floorBytes.
                if(this.accumulator.getCount() < this.floorBytes) {
                    this.accumulator.setCount(this.floorBytes);
                }
            }

            boolean hasPending = this.hasPending();
            // Halving ends as soon as currentTime has reached the loss time or budget is pending.
            if(this.state == HALF_FOLDING && (currentTime >= this.lastLossTime || hasPending)) {
                this.setState(CONGESTION_AVOIDANCE, (String)null);
            }

            // Growth per item: slowStartStep in slow start, one unit (plus ackRate when pending)
            // in congestion avoidance, and half a unit in halving.
            switch(this.state) {
                case SLOW_START:
                    this.window += this.slowStartStep;
                    break;
                case CONGESTION_AVOIDANCE:
                    this.window += WINDOW_PAGE_RATE;
                    if(hasPending) {
                        this.window += this.ackRate;
                    }
                    break;
                case HALF_FOLDING:
                    this.window += WINDOW_PAGE_MINUS_MIN_RTT_RATE;
            }
        }

    }

    CongestionWindow(LogOptions logOptions, ConnectionSettings settings, Clock clock) {
        // Field initializers run first, so lossLimit is already 2 here.
        this.dropCount = this.lossLimit;
        // One full unit, so isReady is true from the start.
        this.window = WINDOW_PAGE_RATE;
        this.extraCounter = 0;
        this.accumulator = null;
        this.logOptions = logOptions;
        this.settings = settings;
        this.clock = clock;
    }

    private static String stateName(int state) {
        String rc = null;
        switch(state) {
            case SLOW_START:
                rc = "SLOW_START";
                break;
            case CONGESTION_AVOIDANCE:
                rc = "CONGESTION_AVOIDANCE";
                break;
            case HALF_FOLDING:
                // Halving is logged under this shorter label; an unknown state yields null.
                rc = "HALFING";
        }

        return rc;
    }

    @Override
    public void flush() {
        // Restarts slow start with two units and a full loss allowance.
        this.window = 20000;
        this.setState(SLOW_START, "rtt timeout");
        this.dropCount = this.lossLimit;
    }

    @Override
    public boolean isReady() {
        return this.window >= WINDOW_PAGE_RATE;
    }
}
