/*
 * Stand-in for Cordova's DroidGap, which no served Cordova release has: an activity that shows
 * a web page in its WebView, with the members NewsActivity calls. It is not Cordova.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DroidGap extends Activity {

	protected WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		WebSettings settings = appView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		appView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The splash stays up until the page is there.
				view.setBackgroundResource(0);
			}
		});
		setContentView(appView);
	}

	// Kept with the activity's intent, as Cordova keeps its properties; "splashscreen" is a drawable.
	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public void loadUrl(String url) {
		int splash = getIntent().getIntExtra("splashscreen", 0);
		if (splash != 0) {
			appView.setBackgroundResource(splash);
		}
		appView.loadUrl(url);
	}
}
