package si.elsaza.m;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The launcher: three tabs, each a tab group (News, TV, Radio).
 */
public class StartActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("news").setIndicator("Novice").setContent(new Intent(this, TabGroup1Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("tv").setIndicator("TV").setContent(new Intent(this, TabGroup2Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("radio").setIndicator("Radio").setContent(new Intent(this, TabGroup3Activity.class)));
	}
}
