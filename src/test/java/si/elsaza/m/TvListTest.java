package si.elsaza.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.EpgServer;

/** The TV list: guide rows, details, back, and the icon that starts the player. */
@RunWith(RobolectricTestRunner.class)
public class TvListTest {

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
	public void withoutStoredGuideTheListShowsPlaceholderRowsAndTheSpinner() throws Exception {
		// A guide server that holds its answer keeps the fetch pending.
		try (java.net.ServerSocket holding = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("http.proxyPort", String.valueOf(holding.getLocalPort()));
			RtvStream2xActivity list = Robolectric.buildActivity(RtvStream2xActivity.class).setup().get();
			assertEquals(View.VISIBLE, list.findViewById(R.id.epg_progress_icon).getVisibility());
			HashMap<?, ?> row = (HashMap<?, ?>) list.getListView().getAdapter().getItem(0);
			assertEquals("", row.get("current_title"));
			assertEquals("SLO 1", row.get("program_name"));
		}
	}

	@Test
	public void listFetchesTheGuideOpensDetailsAndStartsThePlayer() throws Exception {
		RtvStream2xActivity list = Robolectric.buildActivity(RtvStream2xActivity.class).setup().get();
		View spinner = list.findViewById(R.id.epg_progress_icon);
		// Without a stored guide the list starts with placeholder rows and fetches the guide.
		ListView rows = list.getListView();

		for (int i = 0; i < 200 && spinner.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.GONE, spinner.getVisibility());
		HashMap<?, ?> first = (HashMap<?, ?>) rows.getAdapter().getItem(0);
		assertTrue(!"".equals(first.get("current_title")));

		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ViewFlipper flipper = (ViewFlipper) list.findViewById(R.id.ViewFlipper);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(first.get("current_title"), ((TextView) list.findViewById(R.id.details_current_title)).getText().toString());
		assertEquals("Na sporedu od " + first.get("current_time"), ((TextView) list.findViewById(R.id.details_time_string)).getText().toString());
		list.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());

		list.startPlaying(1);
		Intent player = shadowOf(list).getNextStartedActivity();
		assertEquals(RtvStream3x4xPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(list.getResources().getStringArray(R.array.tv_program_urls)[1], player.getStringExtra("src"));
	}

	@Test
	public void withoutNetworkTheErrorDialogShows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(RtvStream2xActivity.class).setup();
		assertEquals("Ni internetne povezave", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
