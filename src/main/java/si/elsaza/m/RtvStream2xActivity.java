/*
 * Shows a list of TV channels with their current and next programme from an EPG, and starts a
 * player activity for a chosen channel. onCreate loads stream URLs and icon resource ids from
 * array resources and picks a player class by SDK level. onResume fills the list from the EPG, or
 * with empty rows while the EPG is fetched, and listens for the "xml_date" preference so the list
 * is rebuilt once that key changes. A ViewFlipper switches between the list (child 0) and a
 * details page (child 1), and the scroll position is saved before leaving the list and restored on
 * rebuild. Network-dependent steps check the connection first, and a failed check shows a dialog
 * that closes the activity.
 */
package si.elsaza.m;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

    public class RtvStream2xActivity extends ListActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
       	
    WebView mWebView;
    Intent newIntent;
    AlertDialog.Builder alertbox;
    XMLParser xmlparser;
    ArrayList<HashMap<String, Object>> menuItems;
    ProgressBar epg_progress_icon;
    ViewFlipper viewflipper;
    Intent playbackServiceIntent;
    ListView listView;
    EPG epg;
    private SharedPreferences settings;
    public static final String PREFS_NAME = "rtv_livetv_prefs";
    /**
     * Version bucket for startPlaying: 2 for SDK 7–10, 3 for 11–13, 4 for 14 and up, 0 below 7;
     * e.g. SDK 12 gives 3 and RtvStream3x4xPlayer, while 0 falls to the default RtvStream2xPlayer.
     */
    private int AndroidVersion = 2;
    TabHost mTabHost;
	private String TAG = "RtvStream2xActivity";
	/**
	 * Replaced in onCreate; indexed by list position, like programIcons and menuItems, so the
	 * resource arrays must follow the EPG list order.
	 */
	private String[] programUrls = new String[20];
	private ArrayList<Integer> programIconsPlay = new ArrayList<Integer>();
	private ArrayList<Integer> programIcons = new ArrayList<Integer>();
	/**
	 * List position of the row whose details page is shown, reused by detailsImageClick.
	 */
	int detailsPosition = 0;
	boolean detailsOpen=false;
	
	/**
	 * First visible list row and its pixel offset, restored by fillEpgData when the adapter is
	 * rebuilt.
	 */
	private int positionIndex = 0;
    private int positionTop = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtvprograms);
        viewflipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
        
        programUrls = getResources().getStringArray(R.array.tv_program_urls);
        String[] iconsPlay = getResources().getStringArray(R.array.tv_program_icons_play);
        int i;
        for(i = 0; i < iconsPlay.length; i++){
        	// getIdentifier returns 0 when no drawable has that name, so a misspelled entry yields
        	// id 0 rather than an exception here.
        	programIconsPlay.add(getResources().getIdentifier(iconsPlay[i], "drawable", "si.elsaza.m"));
        }
        String[] icons = getResources().getStringArray(R.array.tv_program_icons);
        for(i = 0; i < icons.length; i++){
        	programIcons.add(getResources().getIdentifier(icons[i], "drawable", "si.elsaza.m"));
        }
        
        if(android.os.Build.VERSION.SDK_INT >= 7 && android.os.Build.VERSION.SDK_INT <=10) {
        	AndroidVersion = 2; // 2x +
        } else if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT <=13 ) {
        	AndroidVersion = 3; // 3x +
        } else if (android.os.Build.VERSION.SDK_INT >= 14 ) {
        	AndroidVersion = 4; // 4x + 
        } else {
        	AndroidVersion = 0;
        }
        
        // Mode 0 is MODE_PRIVATE; this is the file whose changes onSharedPreferenceChanged
        // receives.
        settings = getSharedPreferences(PREFS_NAME, 0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The spinner is hidden only after a successful list load, here or in
		// onSharedPreferenceChanged.
		epg_progress_icon = (ProgressBar) findViewById(R.id.epg_progress_icon);
		epg_progress_icon.setVisibility(View.VISIBLE);

		settings.registerOnSharedPreferenceChangeListener(this);
		
		epg = new EPG(this.getApplicationContext());
		
		// Without EPG data, placeholder rows are shown and the spinner stays visible while getEpg
		// runs.
		if(!epg.checkEPGstatus()){ // if no xml file available
    		Log.d(TAG, "onResume - no EPG");
    		menuItems = epg.get_empty_programs_for_list("tv",-1);
	    	fillEpgData();
	    	epg.getEpg();
		}else{
			if(!checkConn()){
				// No connection
				Log.d(TAG, "onResume - no connection");
		    	// The list is never built on this path, so listView can stay null until a later
		    	// resume.
		    	show_error("Ni internetne povezave");
			} else {
				Log.d(TAG, "onResume - everything OK");
				menuItems = epg.get_all_programs_for_list("tv", 99,-1);
				Log.d(TAG, "onResume - has menuItems");
		    	fillEpgData();
		    	Log.d(TAG, "onResume - filled EPG data");
		    	epg_progress_icon.setVisibility(View.GONE);
		    	Log.d(TAG, "onResume - loader hidden");
			} // end connection check
		} // end checking XML load
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with the register in onResume so no rebuild runs while the activity is paused.
		settings.unregisterOnSharedPreferenceChangeListener(this);
		saveIndexAndTopPosition();
	}
 
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
 
	@Override
	protected void onStart()
	{
		super.onStart();
	}
 
	@Override
	protected void onStop()
	{
		super.onStop();
	}
 
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
    public boolean checkConn(){ 
    	ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); 
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            //Network is available
            return true;
            
        }
        
        return false;
	}
    
    public boolean checkWifi(){
    	ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Type 1 is ConnectivityManager.TYPE_WIFI; a connecting state counts as available.
        NetworkInfo.State wifi = conMgr.getNetworkInfo(1).getState(); 
        
        if (wifi == NetworkInfo.State.CONNECTED || wifi==NetworkInfo.State.CONNECTING) { //Wifi is available
        	return true;
        }
        return false;
    }
 
    public void show_error(String err) {
    	Log.e(TAG,"Show Error: "+err);
    	alertbox = new AlertDialog.Builder(RtvStream2xActivity.this);
		
		alertbox.setMessage(err);
		// Any error ends the activity once the user taps Ok.
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	 
			    public void onClick(DialogInterface arg0, int arg1) {
				RtvStream2xActivity.this.finish();
			}
			});
		 
			alertbox.show();
    }
    
    private void fillEpgData() {
    	// The dialog is shown, but the list is still built below.
    	if(checkConn() == false){
    		// No connection
	    	show_error("Ni internetne povezave");
    	} // end connection
    	
        // create the grid item mapping
    	SimpleAdapter adapter = new SimpleAdapter(this, menuItems,
                R.layout.list_item, new String[] {"current_time", "current_title", "current_no_title","now_string","next_string","next_title","next_no_title","program_icon","next_time"}, 
                new int[] { R.id.current_time,R.id.current_show,R.id.current_no_title,R.id.now_string,R.id.next_string,R.id.next_show,R.id.next_no_title,R.id.program_icon,R.id.next_time});
    	
	    // Each row's map values bind to the view id at the same index in the two arrays above.
	    setListAdapter(adapter);
	    
	    listView = getListView();
        
		// Restores the position saved by saveIndexAndTopPosition; both are 0 on first load.
		listView.setSelectionFromTop(positionIndex, positionTop);
        // Set an OnItemClickListener on the ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) 
            {
        		if(!checkConn()){
            		// No connection 
    				show_error("Ni internetne povezave");
    	    	} else {
    	    		saveIndexAndTopPosition();
    	    		detailsPosition = position;
    	    		// The details page uses the non-play icon and the "current_desc" entry, which
    	    		// the list rows do not show.
    	    		fillDetailsData(programIcons.get(position),(String) menuItems.get(position).get("current_title"),(String) menuItems.get(position).get("current_time"),(String) menuItems.get(position).get("current_desc"));
    	    		detailsOpen = true;
    	    		viewflipper.setDisplayedChild(1);
	        	}
            }
		});
    }
    
    private void fillDetailsData(int program_icon, String current_title, String time, String current_desc){
    	ImageView programImage = (ImageView)findViewById(R.id.details_program_icon);
    	programImage.setImageResource(program_icon);
    	
    	TextView textViewTitle = (TextView) findViewById(R.id.details_current_title);
    	// Empty strings get an italic placeholder instead of a blank field.
    	if ("".equals(current_title)) {
    		textViewTitle.setText(Html.fromHtml("<i>"+this.getResources().getString(R.string.no_display_data_current)+"</i>"));
		} else {
			textViewTitle.setText(current_title);
		}
    	
    		TextView textViewTime = (TextView) findViewById(R.id.details_time_string);
        	if ("".equals(time)) {
        		textViewTime.setText("");
			} else {
				// The time is appended to a localized prefix, e.g. "20:00" becomes that prefix
				// followed by "20:00".
				textViewTime.setText(this.getResources().getString(R.string.now_show_details)+time);
			}
        	
        	TextView textViewDesc = (TextView) findViewById(R.id.details_current_desc);
        	if ("".equals(current_desc)) {
        		textViewDesc.setText(Html.fromHtml("<i>"+this.getResources().getString(R.string.no_display_data)+"</i>"));
			} else {
				// Only real descriptions get scrolling, since they may exceed the view height.
				textViewDesc.setMovementMethod(new ScrollingMovementMethod());
				textViewDesc.setText(Html.fromHtml(current_desc));
			}
    }
    
    private void saveIndexAndTopPosition() 
    {
        // the list is not created yet when onResume stopped at the connection error
        if (listView == null) {
            return;
        }
        positionIndex = listView.getFirstVisiblePosition();
        // The top of the first visible child is negative when that row is partly scrolled off, so
        // restoring it keeps the exact pixel offset.
        View v = listView.getChildAt(0);
        positionTop = (v == null) ? 0 : v.getTop();
    }

    public void listImageClick(View view){
    	// The tapped icon sits inside a row view, so its parent is the row that the list maps back
    	// to an adapter position.
    	int position = listView.getPositionForView((View)view.getParent());
       	startPlaying(position);
    }
    
    public void detailsImageClick(View view){
    	// Plays the channel whose details are open, as stored at the row click.
    	startPlaying(detailsPosition);
    }
    
    public void startPlaying(int position){
		
		if(!checkConn()){
    		// No connection
	    	show_error("Ni internetne povezave");
    	} else {
	    		saveIndexAndTopPosition();
	    		
	    		
	    		Bundle bundle = new Bundle();
	    		
				// Buckets 3 and 4 share the newer player; 2 and unknown values use the 2.x player.
				switch (AndroidVersion) {
				case 2:
					newIntent = new Intent(this,RtvStream2xPlayer.class);
				break;
				case 3:
					newIntent = new Intent(this,RtvStream3x4xPlayer.class);
				break;
				case 4:
					newIntent = new Intent(this,RtvStream3x4xPlayer.class);
				break;
				default:
					newIntent = new Intent(this,RtvStream2xPlayer.class);
				}

	    		bundle.putInt("position", position);
	    		// Stream URL and title come from the same position, so the URL array and menuItems
	    		// must have matching order.
	    		bundle.putString("src", programUrls[position]);
	        	bundle.putString("name", (String) menuItems.get(position).get("current_title"));
	    		newIntent.putExtras(bundle);
	            startActivity(newIntent);
	    }
	
	}
	
	@Override
    public void onBackPressed() {
		Log.d(TAG, "onBackPressed Called");
		// Back first returns from the details page to the list, and closes the activity only from
		// the list.
		if(detailsOpen){
			viewflipper.setDisplayedChild(0);
			detailsOpen = false;
		} else {
	        this.finish();
		}

    }
	
	/**
	 * Formats the current time with the given SimpleDateFormat pattern in the default locale, e.g.
	 * "HH:mm" gives hours and minutes.
	 */
	public static String GetCurrentDateTime(String format){
	      Calendar cal = Calendar.getInstance();
	      SimpleDateFormat sdf = new SimpleDateFormat(format);
	      return sdf.format(cal.getTime());
	} 
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Only this key triggers a reload; a fresh EPG is built and the list is rebuilt only when
		// its status check passes.
		if("xml_date".equals(key)){
			epg = new EPG(this.getApplicationContext());
			if(epg.checkEPGstatus()){
				menuItems = epg.get_all_programs_for_list("tv", 99,-1);
		    	fillEpgData();
		    	epg_progress_icon.setVisibility(View.GONE);
			}
		}
		
	}
 
}
