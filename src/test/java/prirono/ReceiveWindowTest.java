package prirono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Received sequence numbers: wire values modulo the window, gaps counted as missing. */
public class ReceiveWindowTest {

	@Test
	public void gapsBelowTheRecentSequencesAreMissingAndTheWindowSlides() {
		ReceiveWindow window = new ReceiveWindow(2, 1000, 256, true, true, "w", new LogOptions());
		window.setUpper(1064);
		assertEquals(0, window.receive(1000 & 255, false));
		assertEquals(0, window.receive(1003 & 255, false));
		// The recent list is full: it starts over at 1004, so 1001 and 1002 count as lost.
		assertEquals(2, window.receive(1004 & 255, false));
		assertArrayEquals(new long[] {1001, 1002}, window.takeMissing().toArray());
		assertEquals(1005, window.getLower());
		assertEquals(1069, window.getUpper());
		// Wire 5 lies below lower's base, so it is the next turn of the window: 1029.
		assertEquals(0, window.receive(5, false));
		assertEquals(1030, window.getMaxReceived());
		window.requestMissing();
		assertEquals(24, window.takeMissing().size());
		assertEquals(1030, window.getLower());
	}

	@Test
	public void valuesOutsideTheWireRangeOrTheWindowAreIgnored() {
		ReceiveWindow window = new ReceiveWindow(4, 0, 16, false, false, "w", new LogOptions());
		window.setUpper(8);
		assertEquals(0, window.receive(16, false));
		assertEquals(0, window.receive(-1, false));
		assertEquals(0, window.receive(9, false));
		assertEquals(0, window.getMaxReceived());
		assertEquals(3, window.receive(3, true));
		// A discarded sequence is not kept: moving past it counts it as missing with the rest.
		window.requestMissing();
		assertEquals(4, window.getLower());
		assertEquals(8, window.getUpper());
	}
}
