package prirono.build;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import prirono.util.xml.XmlContext;
import prirono.util.xml.XmlNode;

public class BuildStampTest {

	@Test
	public void mainPrintsTheStampAsXml() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			BuildStamp.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		XmlNode stamp = XmlContext.parse(printed.toString("UTF-8").trim());
		assertTrue(stamp.hasAttribute("VERSION"));
		assertTrue(stamp.hasAttribute("WHEN"));
	}
}
