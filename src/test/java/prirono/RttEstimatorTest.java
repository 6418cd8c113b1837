package prirono;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Round-trip estimate: smoothed samples give the retransmit timeout, within the configured bounds. */
public class RttEstimatorTest {

	private static RttEstimator estimator(String options) {
		return new RttEstimator(new LogOptions(), ConnectionSettings.parse(options, (short) 1400));
	}

	@Test
	public void timeoutFollowsTheSmoothedSamples() {
		RttEstimator rtt = estimator("minRtt=10,maxRtt=5000");
		assertEquals(3000, rtt.currentTimeout());
		rtt.addSample(100);
		assertEquals(300, rtt.currentTimeout());
		rtt.addSample(200);
		assertEquals(360, rtt.currentTimeout());
		for (int i = 0; i < 50; i++) {
			rtt.addSample(100);
		}
		// Steady samples leave the deviation at nothing and the floor of 10 ms on top.
		assertEquals(110, rtt.currentTimeout());
	}

	@Test
	public void boundsClampBackoffAndSmallEstimates() {
		RttEstimator rtt = estimator("minRtt=500,maxRtt=2000");
		rtt.addSample(40);
		assertEquals(500, rtt.currentTimeout());
		rtt.addSample(1000);
		rtt.backoff();
		rtt.backoff();
		assertEquals(2000, rtt.currentTimeout());
		// A long outage keeps backing off and stays at the maximum.
		for (int i = 0; i < 40; i++) {
			rtt.backoff();
		}
		assertEquals(2000, rtt.currentTimeout());
	}

	@Test
	public void ownSamplesGoToThePeerOnceInFiftyMillisecondUnits() {
		RttEstimator rtt = estimator("");
		assertEquals(-1, rtt.advance());
		rtt.setLevel(260);
		assertEquals(5, rtt.advance());
		assertEquals(-1, rtt.advance());
		rtt.setLevel(100000);
		assertEquals((byte) 254, rtt.advance());

		// The peer's reports are unsigned 50 ms units; -1 carries none.
		rtt = estimator("");
		rtt.setLevel((byte) -1);
		assertEquals(2000, rtt.currentTimeout());
		rtt.setLevel((byte) 4);
		assertEquals(600, rtt.currentTimeout());
	}
}
