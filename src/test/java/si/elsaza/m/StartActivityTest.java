package si.elsaza.m;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.EpgServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/** The README's start command runs this test: the app starts with the guide's stand-in up. */
	private EpgServer server;

	@Before
	public void startServer() throws Exception {
		server = EpgServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void showsTheThreeTabGroups() {
		TabHost tabs = Robolectric.buildActivity(StartActivity.class).setup().get().getTabHost();
		String[] tags = {"news", "tv", "radio"};
		Class<?>[] groups = {TabGroup1Activity.class, TabGroup2Activity.class, TabGroup3Activity.class};
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tags[i]);
			assertEquals(groups[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
	}
}
