package si.elsaza.m;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.Window;

/**
 * A tab's host: it runs its child activity inside the tab and shows the child's window.
 */
public class TabGroupActivity extends ActivityGroup {

	// Starts (or, with clearTop, brings back) the child kept under id and shows its window.
	public void startChildActivity(String id, Intent intent, boolean clearTop) {
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		Window window = getLocalActivityManager().startActivity(id, intent);
		if (window != null) {
			setContentView(window.getDecorView());
		}
	}
}
