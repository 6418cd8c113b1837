package si.elsaza.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	@Test
	public void loadsThePageAndItsMenuRefreshesOrEnds() {
		// In the app NewsActivity runs inside its tab group, which Robolectric can't host: set it.
		TabGroupActivity group = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
		ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class);
		shadowOf(controller.get()).setParent(group);
		NewsActivity news = controller.setup().get();

		WebView page = (WebView) ((ViewGroup) news.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/www/index.html", shadowOf(page).getLastLoadedUrl());

		RoboMenu menu = new RoboMenu(news);
		news.onCreateOptionsMenu(menu);
		assertEquals("Osveži", menu.getItem(0).getTitle().toString());
		news.onOptionsItemSelected(menu.getItem(0));
		assertEquals("javascript:Application.data.refreshHandler()", shadowOf(page).getLastLoadedUrl());
		news.onOptionsItemSelected(menu.getItem(1));
		assertTrue(news.isFinishing());
	}
}
