package si.elsaza.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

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

/** The TV player plays a channel through Prirono (the PrironoClient stand-in) in MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class TvPlayerTest {

	private EpgServer server;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void start() throws Exception {
		server = EpgServer.start(0);
		// The TV list has fetched the guide before a channel plays.
		Application app = RuntimeEnvironment.getApplication();
		EpgTest.download(new EPG(app), app.getSharedPreferences(EPG.PREFS_NAME, 0));
		// Robolectric plays only sources the run knows: every source plays for a second here.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
	}

	@After
	public void stop() {
		server.stop();
	}

	static Intent channel(Application app, int position) {
		String[] urls = app.getResources().getStringArray(R.array.tv_program_urls);
		String[] names = app.getResources().getStringArray(R.array.tv_program_names);
		return new Intent(app, RtvStream3x4xPlayer.class).putExtra("src", urls[position])
				.putExtra("name", names[position]).putExtra("position", position);
	}

	/** Robolectric's DataSource keeps the URL it was made from in a field of its own. */
	static String urlOf(DataSource source) throws Exception {
		for (java.lang.reflect.Field f : DataSource.class.getDeclaredFields()) {
			if (f.getType() == String.class) {
				f.setAccessible(true);
				return (String) f.get(source);
			}
		}
		return null;
	}

	@Test
	public void channelAddressGoesThroughPrironoIntoTheMediaPlayer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StreamServiceTest.startService(app);
		RtvStream3x4xPlayer player = Robolectric.buildActivity(RtvStream3x4xPlayer.class, channel(app, 0)).setup().get();
		StreamServiceTest.waitFor(new StreamServiceTest.Check() {
			public boolean done() {
				return !players.isEmpty() && players.get(0).isPlaying();
			}
		});
		String[] urls = app.getResources().getStringArray(R.array.tv_program_urls);
		String source = urlOf(shadowOf(players.get(0)).getDataSource());
		assertTrue(source, source.matches("http://127\\.0\\.0\\.1:\\d+/" + urls[0].substring("prirono://".length())));

		// A touch shows the guide's overlay for the channel.
		player.onTouch(null, null);
		assertEquals(android.view.View.VISIBLE, player.findViewById(R.id.epg).getVisibility());
		assertTrue(((android.widget.TextView) player.findViewById(R.id.programPrettyTime)).getText().toString().contains(" - "));

		// A side button switches to its channel.
		player.findViewById(2001).performClick();
		StreamServiceTest.waitFor(new StreamServiceTest.Check() {
			public boolean done() {
				return players.size() > 1 && players.get(players.size() - 1).isPlaying();
			}
		});
		source = urlOf(shadowOf(players.get(players.size() - 1)).getDataSource());
		assertTrue(source, source.endsWith("/" + urls[1].substring("prirono://".length())));
		// The switch plays through the same Prirono system: one binding to the stream service.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void streamThePluginRefusesShowsTheError() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StreamServiceTest.startService(app);
		Intent refused = channel(app, 0).putExtra("src", "prirono://vod/none");
		Robolectric.buildActivity(RtvStream3x4xPlayer.class, refused).setup();
		StreamServiceTest.waitFor(new StreamServiceTest.Check() {
			public boolean done() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& "Program ni na voljo!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		});
	}

	@Test
	public void vitamioPlayerWithoutThePluginOffersTheStore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StreamServiceTest.startService(app);
		Intent intent = channel(app, 0).setClass(app, RtvStream2xPlayer.class);
		RtvStream2xPlayer without = Robolectric.buildActivity(RtvStream2xPlayer.class, intent).setup().get();
		android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("Vitamio"));
		offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(without).getNextStartedActivity().getDataString().startsWith("market://details?id="));
	}

	@Test
	public void vitamioPlayerPlaysWithThePlugin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StreamServiceTest.startService(app);
		Intent intent = channel(app, 0).setClass(app, RtvStream2xPlayer.class);
		android.content.pm.PackageInfo plugin = new android.content.pm.PackageInfo();
		plugin.packageName = io.vov.vitamio.VitamioInstaller.getCompatiblePackage();
		plugin.applicationInfo = new android.content.pm.ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		plugin.applicationInfo.enabled = true;
		shadowOf(app.getPackageManager()).installPackage(plugin);
		Robolectric.buildActivity(RtvStream2xPlayer.class, intent).setup();
		final java.lang.reflect.Field sizeListener = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
		sizeListener.setAccessible(true);
		// Robolectric's MediaPlayer has no video, so the host reports the stream's size itself.
		StreamServiceTest.waitFor(new StreamServiceTest.Check() {
			public boolean done() {
				try {
					if (!players.isEmpty() && sizeListener.get(players.get(0)) != null && !players.get(0).isPlaying()) {
						((MediaPlayer.OnVideoSizeChangedListener) sizeListener.get(players.get(0))).onVideoSizeChanged(players.get(0), 640, 360);
					}
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
				return !players.isEmpty() && players.get(0).isPlaying();
			}
		});
	}
}
