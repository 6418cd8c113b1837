/*
 * Hosts a Cordova web app loaded from the bundled index.html behind a splash screen, and adds a
 * two-item options menu. The parent activity's orientation is saved to shared preferences on
 * create and on pause, then compared on resume. If it changed, the page's JavaScript refresh
 * handler is called. onCreate must run before onResume, because it is where settings is set.
 */
package si.elsaza.m;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import org.apache.cordova.DroidGap;

public class NewsActivity extends DroidGap {

   public final static String PREFS_NAME = "rtv_livetv_prefs";
	     
   private SharedPreferences settings;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      super.setIntegerProperty("splashscreen", R.drawable.splashload);
      super.loadUrl("file:///android_asset/www/index.html");
      // Mode 0 is private mode.
      settings = getSharedPreferences (PREFS_NAME, 0);
      SharedPreferences.Editor editor = settings.edit();
      Configuration config = getParent().getResources().getConfiguration();
		// Holds the parent activity's orientation, which is the value stored under the
		// "orientation" key.
		int nightModeFlags = config.orientation;
		editor.putInt("orientation", nightModeFlags);
      editor.commit();
      
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
      // The two items use ids Menu.FIRST and Menu.FIRST+1; onOptionsItemSelected matches them to
      // refresh the page or finish the activity.
      int base = Menu.FIRST;
      menu.add(base, base, base, "Osveži");
      menu.add(base, base+1, base+1, "Izhod");
		return true;
	}
   
   @Override
   protected void onResume() {
   		super.onResume();
   		
   		// Falls back to ORIENTATION_UNDEFINED when no value was stored.
   		int oldLayout = settings.getInt("orientation", Configuration.ORIENTATION_UNDEFINED);
   		int newLayout = getParent().getResources().getConfiguration().orientation;
   		
   		if (oldLayout != newLayout) {
   			appView.loadUrl("javascript:Application.data.refreshHandler()");		
      	}
	}
	
	@Override
	protected void onPause() {
   		super.onPause();
   		
         SharedPreferences.Editor editor = settings.edit();
         Configuration config = getParent().getResources().getConfiguration();
   		int nightModeFlags = config.orientation;
   		editor.putInt("orientation", nightModeFlags);
         editor.commit();
	}

   /* Handles item selections */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == Menu.FIRST) {
         appView.loadUrl("javascript:Application.data.refreshHandler()");
      }
      else if (item.getItemId() == Menu.FIRST + 1) {
         finish();
      }
      // The superclass still receives every selection, including the two handled above.
      return super.onOptionsItemSelected(item);
   }

}
