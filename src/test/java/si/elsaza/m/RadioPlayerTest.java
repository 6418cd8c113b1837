package si.elsaza.m;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.prirono.android.service.StreamServiceTest;

/** The radio service plays through Prirono and tells its bound clients with MSG_* messages. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {

	private final List<Integer> received = new ArrayList<Integer>();

	@Before
	public void playableSources() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	private RtvStreamRadioPlayer play(String src, int position) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StreamServiceTest.startService(app);
		RtvStreamRadioPlayer service = Robolectric.buildService(RtvStreamRadioPlayer.class).create().get();
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(msg.what);
				received.add(msg.arg1);
			}
		});
		Message register = Message.obtain(null, RtvStreamRadioPlayer.MSG_REGISTER_CLIENT);
		register.replyTo = client;
		new Messenger(service.onBind(new Intent())).send(register);
		start(service, src, position, 2);
		return service;
	}

	private void start(RtvStreamRadioPlayer service, String src, int position, final int messages) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		service.onStartCommand(new Intent(app, RtvStreamRadioPlayer.class).putExtra("src", src).putExtra("position", position), 0, 1);
		StreamServiceTest.waitFor(new StreamServiceTest.Check() {
			public boolean done() {
				return received.size() >= messages;
			}
		});
	}

	@Test
	public void radioPlaysAndTellsItsClients() throws Exception {
		String[] urls = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.ra_program_urls);
		RtvStreamRadioPlayer service = play(urls[2], 2);
		assertEquals(Integer.valueOf(RtvStreamRadioPlayer.MSG_START_PLAYING), received.get(0));
		assertEquals(Integer.valueOf(2), received.get(1));
		// A second start command plays through the same Prirono system: one binding to the stream service.
		start(service, urls[1], 1, 4);
		assertEquals(Integer.valueOf(RtvStreamRadioPlayer.MSG_START_PLAYING), received.get(2));
		assertEquals(Integer.valueOf(1), received.get(3));
		assertEquals(1, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void refusedStreamTellsTheError() throws Exception {
		play("prirono://vod/none", 3);
		assertEquals(Integer.valueOf(RtvStreamRadioPlayer.MSG_PLAYING_ERROR), received.get(0));
		assertEquals(Integer.valueOf(3), received.get(1));
	}
}
