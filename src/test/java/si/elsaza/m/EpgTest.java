package si.elsaza.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import standin.EpgServer;

@RunWith(RobolectricTestRunner.class)
public class EpgTest {

	private EpgServer server;
	private SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		server = EpgServer.start(0);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(EPG.PREFS_NAME, 0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The programme day: it runs from 03:00 to 03:00. */
	static String programmeDay() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -3);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Fetches the guide from the stand-in and waits until EPG has stored it. */
	static void download(EPG epg, SharedPreferences prefs) throws InterruptedException {
		epg.getEpg();
		for (int i = 0; i < 600 && prefs.getString("xml_date", "").isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void downloadedGuideGivesEachChannelItsCurrentAndNextShow() throws Exception {
		EPG epg = new EPG(RuntimeEnvironment.getApplication());
		download(epg, prefs);
		String day = programmeDay();
		assertEquals(day, prefs.getString("xml_date", ""));
		int[] ids = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.tv_program_ids);
		assertEquals(ids.length, prefs.getInt("tv_xml_data_count", 0));
		assertEquals(8, prefs.getInt("ra_xml_data_count", 0));

		ArrayList<HashMap<String, Object>> rows = epg.get_all_programs_for_list("tv", 99, -1);
		assertEquals(ids.length, rows.size());
		Date now = new Date();
		for (int i = 0; i < ids.length; i++) {
			HashMap<String, Object> row = rows.get(i);
			if (ids[i] >= 10000) {
				assertEquals("MMC", row.get("program_name"));
				assertEquals("", row.get("current_title"));
				continue;
			}
			String[] expected = currentAndNext(prefs.getString("tv_xml_data_" + i, ""), day, now);
			assertEquals("Program " + ids[i], row.get("program_name"));
			assertEquals(expected[0], row.get("current_title"));
			assertEquals(expected[1], row.get("next_title"));
		}
	}

	/** Titles of the last show begun before now and of the first one after it, dated as the feed's day runs. */
	private static String[] currentAndNext(String xml, String day, Date now) throws Exception {
		NodeList shows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName("spored");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar next = Calendar.getInstance();
		next.setTime(f.parse(day + " 00:00"));
		next.add(Calendar.DATE, 1);
		String nextDay = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
		String current = "", following = "";
		for (int k = 0; k < shows.getLength(); k++) {
			Element e = (Element) shows.item(k);
			String time = e.getElementsByTagName("ura").item(0).getTextContent();
			Date start = f.parse((time.compareTo("03:00") < 0 ? nextDay : day) + " " + time);
			String title = e.getElementsByTagName("naslov").item(0).getTextContent();
			if (start.before(now)) {
				current = title;
			} else if (start.after(now)) {
				following = title;
				break;
			}
		}
		return new String[] {current, following};
	}

	@Test
	public void storedDocumentThatDoesNotParseClearsTheDateAndGivesEmptyRows() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("xml_date", programmeDay());
		editor.putInt("tv_xml_data_count", 6);
		for (int i = 0; i < 6; i++) {
			editor.putString("tv_xml_data_" + i, "<vsebina><program>");
		}
		editor.commit();
		EPG epg = new EPG(RuntimeEnvironment.getApplication());
		assertTrue(epg.checkEPGstatus());

		List<HashMap<String, Object>> rows = epg.get_all_programs_for_list("tv", 99, -1);
		assertEquals("", prefs.getString("xml_date", "x"));
		assertEquals(6, rows.size());
		assertEquals("SLO 1", rows.get(0).get("program_name"));
		assertEquals("", rows.get(0).get("current_title"));
		assertEquals("Na sporedu ni podatkov...", rows.get(0).get("current_no_title"));
	}

	@Test
	public void overlayBeforeTheGuideIsStoredGivesNoData() {
		EPG epg = new EPG(RuntimeEnvironment.getApplication());
		assertFalse(epg.checkEPGstatus());
		ArrayList<Object> overlay = epg.getCurrentProgramNameImagePercentage("tv", 0);
		assertEquals(4, overlay.size());
		assertEquals("", overlay.get(0));
	}

	@Test
	public void storedDayHoldsFromThreeToThreeAndIdsWithoutGuideGive101() throws Exception {
		EPG epg = new EPG(RuntimeEnvironment.getApplication());
		assertFalse(epg.checkEPGstatus());
		download(epg, prefs);
		assertTrue(epg.checkEPGstatus());
		Calendar before = Calendar.getInstance();
		before.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(programmeDay()));
		before.add(Calendar.DATE, -1);
		prefs.edit().putString("xml_date", new SimpleDateFormat("yyyy-MM-dd").format(before.getTime())).commit();
		assertFalse(epg.checkEPGstatus());

		prefs.edit().putString("xml_date", programmeDay()).commit();
		int[] ids = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.tv_program_ids);
		int noGuide = ids.length - 1;
		assertTrue(ids[noGuide] >= 10000);
		assertEquals(101, epg.getCurrentProgramNameImagePercentage("tv", noGuide).get(3));
	}

	@Test
	public void showsAfterMidnightBelongToTheNextDayOfTheFeed() {
		String show = "<spored><ura>%s</ura><dolzina_sec>60</dolzina_sec><naslov>%s</naslov><napovednik></napovednik><opis></opis></spored>";
		String feed = "<vsebina><program>P</program>" + String.format(show, "03:00", "first") + String.format(show, "02:59", "last") + "</vsebina>";
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("xml_date", programmeDay());
		editor.putInt("tv_xml_data_count", 6);
		for (int i = 0; i < 6; i++) {
			editor.putString("tv_xml_data_" + i, feed);
		}
		editor.commit();
		// Any time of the programme day but its last minute lies between the two shows.
		HashMap<String, Object> row = new EPG(RuntimeEnvironment.getApplication()).get_all_programs_for_list("tv", 99, -1).get(0);
		assertEquals("first", row.get("current_title"));
		assertEquals("last", row.get("next_title"));
	}
}
