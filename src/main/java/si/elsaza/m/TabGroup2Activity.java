/*
 * Tab group that, when created, starts RtvStream2xActivity as its child under the id "Live".
 */
package si.elsaza.m;

import android.content.Intent;
import android.os.Bundle;

public class TabGroup2Activity extends TabGroupActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startChildActivity("Live", new Intent(this, RtvStream2xActivity.class), false);
	}
}
