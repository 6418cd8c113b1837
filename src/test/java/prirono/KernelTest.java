package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.util.OctoBuffer;
import prirono.util.xml.XmlContext;
import prirono.util.xml.XmlNode;

/** The core the client API runs on: the executor, the XML tree and the byte buffer. */
public class KernelTest {

	@Test
	public void serviceRunsTasksInOrderAndPostAtNotBeforeItsTime() throws Exception {
		Connection2 executor = Connection2.create(ConfigFactory.getInstance(), "test", 128);
		final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(1);
		final long[] waited = new long[1];
		executor.start(new Service2(executor) {
			@Override
			protected void onStart() {
				final long start = executor.currentTime();
				postAt(150, new Runnable() {
					public void run() {
						waited[0] = executor.currentTime() - start;
						ran.add("timed");
						done.countDown();
					}
				});
				for (final String name : new String[] {"a", "b", "c"}) {
					runLater(new Runnable() {
						public void run() {
							ran.add(name);
						}
					});
				}
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("a", "b", "c", "timed"), ran);
		assertTrue("ran after " + waited[0] + " ms", waited[0] >= 150);
	}

	@Test
	public void xmlNodeKeepsAndWritesOutItsNameAttributesAndChildren() throws Exception {
		XmlNode root = new XmlNode("e", new HashArrayMap(), new LinkedNodeList());
		root.setAttribute("cmd", "open");
		root.setAttribute("osaport", "7140");
		root.addChild(new XmlNode("stream", new HashArrayMap(), new LinkedNodeList()).setAttribute("id", "c0"));
		OctoBuffer out = new OctoBuffer();
		root.writeToStream(out);

		int end = out.indexOfByte((byte) 0, 0);
		assertEquals(out.remainingBytes() - 1, end);
		XmlNode back = XmlContext.parse(out.readString(end));
		assertEquals("e", back.getName());
		assertEquals("open", back.getAttribute("cmd"));
		assertEquals("open", back.getAttribute("cmd"));
		assertEquals("7140", back.getAttribute("osaport"));
		assertEquals(1, back.getChildNodes().size());
		assertEquals("c0", ((XmlNode) back.getChildNodes().last()).getAttribute("id"));
		// A plain number counts in the given unit, also past the int range.
		root.setAttribute("timeout", "3000000");
		assertEquals(3000000000L, prirono.util.ValueParser.getTime(1000, root, "timeout"));
	}

	@Test
	public void octoBufferGivesBackWhatWasWrittenAcrossItsEnd() throws Exception {
		OctoBuffer buffer = new OctoBuffer(16);
		buffer.writeZeroTerminated("0123456789");
		assertEquals("0123456789", buffer.readString(buffer.indexOfByte((byte) 0, 0)));
		assertEquals(0, buffer.readByte());
		// The next message wraps around the end of the 16 bytes.
		buffer.writeZeroTerminated("abcdefghij");
		assertEquals(-1, buffer.indexOfByte((byte) 'x', 0));
		int end = buffer.indexOfByte((byte) 0, 3);
		assertEquals(10, end);
		assertEquals("abcdefghij", buffer.readString(end));
		assertEquals(0, buffer.readByte());
		assertTrue(buffer.isEmpty());
	}
}
