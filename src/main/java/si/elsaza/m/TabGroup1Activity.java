/*
 * Tab group that, when created, starts NewsActivity as its child under the id "News".
 */
package si.elsaza.m;

import android.content.Intent;
import android.os.Bundle;

public class TabGroup1Activity extends TabGroupActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startChildActivity("News", new Intent(this, NewsActivity.class), false);
	}
}
