package si.elsaza.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.prirono.android.service.StreamServiceTest;

import standin.EpgServer;

/** The radio list: a tap plays the channel in the radio service, the playing row gets the stop icon. */
@RunWith(RobolectricTestRunner.class)
public class RadioListTest {

	private EpgServer server;

	@Before
	public void start() throws Exception {
		server = EpgServer.start(0);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void tapPlaysInTheServiceAndATapOnThePlayingRowStopsIt() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		StreamServiceTest.startService(app);
		EpgTest.download(new EPG(app), app.getSharedPreferences(EPG.PREFS_NAME, 0));
		RtvStreamRadioPlayer radio = Robolectric.buildService(RtvStreamRadioPlayer.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RtvStreamRadioPlayer.class),
				new ComponentName(app, RtvStreamRadioPlayer.class), radio.onBind(new Intent()));

		RtvStreamRadioActivity list = Robolectric.buildActivity(RtvStreamRadioActivity.class).setup().get();
		final ListView rows = list.getListView();
		shadowOf(rows).populateItems();
		list.listImageClick(rows.getChildAt(2).findViewById(R.id.program_icon));
		// Robolectric records started services without running them: the host runs the command.
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(2, command.getIntExtra("position", -1));
		radio.onStartCommand(command, 0, 1);

		final int stopIcon = app.getResources().getIdentifier(
				app.getResources().getStringArray(R.array.ra_program_icons_stop)[2], "drawable", "si.elsaza.m");
		StreamServiceTest.waitFor(new StreamServiceTest.Check() {
			public boolean done() {
				return Integer.valueOf(stopIcon).equals(((HashMap<?, ?>) rows.getAdapter().getItem(2)).get("program_icon"));
			}
		});

		// The activity asks ActivityManager whether the service runs; Robolectric lists only what the
		// host tells it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, RtvStreamRadioPlayer.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		shadowOf(rows).populateItems();
		list.listImageClick(rows.getChildAt(2).findViewById(R.id.program_icon));
		assertNotNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void refusedStreamShowsTheError() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StreamServiceTest.startService(app);
		EpgTest.download(new EPG(app), app.getSharedPreferences(EPG.PREFS_NAME, 0));
		RtvStreamRadioPlayer radio = Robolectric.buildService(RtvStreamRadioPlayer.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RtvStreamRadioPlayer.class),
				new ComponentName(app, RtvStreamRadioPlayer.class), radio.onBind(new Intent()));
		RtvStreamRadioActivity list = Robolectric.buildActivity(RtvStreamRadioActivity.class).setup().get();
		list.startPlaying(1);
		radio.onStartCommand(shadowOf(app).getNextStartedService().putExtra("src", "prirono://vod/none"), 0, 1);
		StreamServiceTest.waitFor(new StreamServiceTest.Check() {
			public boolean done() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& "Program ni na voljo!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		});
	}
}
