/*
 * Shows the radio program list filled from EPG data and controls playback through the
 * RtvStreamRadioPlayer service. onResume builds menuItems from EPG and fillEpgData binds them to
 * the list. A click on a row's image goes to listImageClick and then startPlaying, which starts
 * the service with the row's stream URL, binds to it and shows a progress dialog. The service
 * reports back through IncomingMessageHandler, which updates playingPosition, rebuilds the list
 * and hides the dialog. stopPlaying unbinds and stops the service; onStop and onDestroy both call
 * it. playingPosition, menuItems and the saved scroll position are the state these steps share.
 */
package si.elsaza.m;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

/**
 * Implements ServiceConnection itself, and mConnection points to this instance, so
 * onServiceConnected and onServiceDisconnected below are the bind callbacks.
 */
public class RtvStreamRadioActivity extends ListActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ServiceConnection {
	
	
	private int AndroidVersion = 2;
    XMLParser xmlparser;
    ArrayList<HashMap<String, Object>> menuItems;
    ProgressBar epg_progress_icon;
    ViewFlipper viewflipper;
    TabHost mTabHost;
    WebView mWebView;
    AlertDialog.Builder alertbox ;
	EPG epg;
    /**
     * Name of the preferences file that this activity listens to between onResume and onPause.
     */
    public static final String PREFS_NAME = "rtv_livetv_prefs";
    private SharedPreferences settings;
    Intent newIntent; 
    Intent playbackServiceIntent;
    private String TAG = "RtvStream2xActivity";
    private ProgressDialog mProgressDialog;
    /**
     * Index of the row now playing, or -1 when nothing plays. It is passed to the EPG list
     * builders every time the list is rebuilt.
     */
    private int playingPosition = -1;
    // List positions handlers
    private int positionIndex = 0;
    private int positionTop = 0;
    /**
     * Replaced in onCreate by the ra_program_urls resource. startPlaying indexes it by list
     * position, so row n plays programUrls[n].
     */
    private String[] programUrls = new String[20];
    ListView listView;
    int detailsPosition = 0;
    boolean detailsOpen = false;
    
    private Messenger mServiceMessenger = null;
	boolean mIsBound; // Flag indicating whether we have called bind on the service.
	/**
	 * Reply target handed to the service on registration and with every message. Its handler is
	 * created during construction, so it runs on the main thread.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
	private ServiceConnection mConnection = this;
	private NotificationManager mNotificationManager;
	
	/**
	 * Filled in onCreate with drawable resource ids looked up by name from the resource arrays.
	 */
	private  ArrayList<Integer> programIconsPlay = new ArrayList<Integer>();;
	private  ArrayList<Integer> programIconsStop = new ArrayList<Integer>();;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtvprograms);
        viewflipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        programUrls = getResources().getStringArray(R.array.ra_program_urls);
        // Maps the SDK level to a major version: for example, SDK 9 gives 2, SDK 12 gives 3, SDK
        // 16 gives 4, and anything below 7 gives 0.
        if (Build.VERSION.SDK_INT >= 7 && Build.VERSION.SDK_INT <= 10) { AndroidVersion = 2; } // android 2.1 - android 2.3.3
        else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13) { AndroidVersion = 3; } // android 3.0 - 3.2
        else if (Build.VERSION.SDK_INT >= 14) { AndroidVersion = 4; } // android 4.0+
        else { AndroidVersion=0; } // unrecognized version    
        
        
        settings = getSharedPreferences(PREFS_NAME, 0);
        int i;
    	String[] iconsPlay = getResources().getStringArray(R.array.ra_program_icons_play);
        for (i=0; i<iconsPlay.length; i++) {
        	// getIdentifier returns 0 when no drawable of that name exists in the package, so a
        	// bad name adds 0 instead of failing.
        	programIconsPlay.add(getResources().getIdentifier(iconsPlay[i] , "drawable", "si.elsaza.m"));
        }
    	String[] iconsStop = getResources().getStringArray(R.array.ra_program_icons_stop);
        for (i=0; i<iconsStop.length; i++) {
        	programIconsStop.add(getResources().getIdentifier(iconsStop[i] , "drawable", "si.elsaza.m"));
        }
    }

	
	private void hideLoader() {
		mProgressDialog.hide();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	epg_progress_icon = (ProgressBar)findViewById(R.id.epg_progress_icon);
    	// The progress icon stays visible until the list is built from complete EPG data.
    	epg_progress_icon.setVisibility(View.VISIBLE);
    	// check last EPG refresh
        settings.registerOnSharedPreferenceChangeListener(this);
        epg = new EPG(getApplicationContext());
        // While the EPG is not ready, the list shows empty programs and getEpg starts fetching.
        // onSharedPreferenceChanged rebuilds the list later, once checkEPGstatus reports true.
        if (epg.checkEPGstatus() == false) {
            menuItems = epg.get_empty_programs_for_list("ra",playingPosition);
            fillEpgData();
            epg.getEpg();
        }
        else {
        	if (checkConn() == true) {
        		menuItems = epg.get_all_programs_for_list("ra", 99, playingPosition);
            	fillEpgData();
        		epg_progress_icon.setVisibility(View.GONE);
        	}
        	else {
        		show_error("Ni internetne povezave",true);
        	}
        	Log.d(TAG,"isMyServiceRunning");
            // Asks a service that is already running which row it plays. sendMessageToService
            // sends nothing unless this instance is bound and connected.
            if (isMyServiceRunning()==true) {
            	Log.d(TAG,"YES");
            	sendMessageToService(RtvStreamRadioPlayer.MSG_PLAYING_POSITION, 0); 
            }
        }
    }
    
   
    @Override
    protected void onPause() {
        super.onPause();
    	// Paired with the registration in onResume, so preference changes are only handled while
    	// the activity is in the foreground.
    	settings.unregisterOnSharedPreferenceChangeListener(this);
    	if (mProgressDialog != null) {
    		mProgressDialog.dismiss();
    	}
		// Stores the scroll state so the next fillEpgData restores it.
		saveIndexAndTopPosition();
   }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();    	
    	// Playback is stopped whenever the activity is no longer visible, not only when it is
    	// destroyed.
    	stopPlaying();
    }
    
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlaying();
	}

     
    /**
     * Scans all running services (Integer.MAX_VALUE means no limit) and returns true if one has
     * the player's class name.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("si.elsaza.m.RtvStreamRadioPlayer".equals(service.service.getClassName())) {
                return true;
            }
        }
		
		return false;

	}
    
    /**
     * Check if the internet connection is available
     * @return
     */
    public boolean checkConn() {
    	ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       	NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
    	// getActiveNetworkInfo returns null when there is no active network. The network must also
    	// be both connected and available.
    	if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable())  return true;
    	else {
    		return false;
    	}
    }
    
    /**
     * show a dialog box with any errors that might accur.
     * @param err String field containing the error message to be shown
     * @param finish If TRUE then the activity is finished when the dialog is confirmed.
     */
	public void show_error(String err, final boolean finish) {
    	// Builds a new dialog on each call. When finish is true, pressing Ok closes the activity.
    	alertbox=new AlertDialog.Builder(this);
        alertbox.setMessage(err);
        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                   	if (finish == true) {
                   		RtvStreamRadioActivity.this.finish();
                   	}
        		}
        	});
        alertbox.show();     
    }
    
    
    /**
     * Fill the ListView with programs
     */
    private void fillEpgData() {
    	
    	if (checkConn() == false) {
    		show_error("Ni internetne povezave",true);
    	}
    	
    	// The key array and the view id array are matched by index: "current_title" fills
    	// R.id.current_show, "next_title" fills R.id.next_show and "program_icon" fills the
    	// ImageView. Both arrays have nine entries and must keep the same order.
    	ListAdapter adapter = new SimpleAdapter(this, menuItems, R.layout.list_item,   
    			new String[] { "current_time", "current_title", "current_no_title", "now_string", "next_string", "next_title", "next_no_title", "program_icon", "next_time" }, 
    			new int[] { 
    		R.id.current_time, 
    		R.id.current_show, 
    		R.id.current_no_title,
    		R.id.now_string, 
    		R.id.next_string, 
    		R.id.next_show, 
    		R.id.next_no_title,
    		R.id.program_icon, 
    		R.id.next_time  }
    		
    		);
    	// updating listview
    	setListAdapter(adapter);
    	
    	listView = (ListView) getListView();
    	
    	// A new adapter resets scrolling, so the saved first row and its pixel offset are applied
    	// again here.
    	listView.setSelectionFromTop(positionIndex, positionTop);
    	
    	// item clicks are not handled; playback is started via listImageClick
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    		}
    	});
    	
    }
    
    /**
     * Records the first visible row and that row's top offset. For example, with row 5 first and
     * scrolled 20 px above the top, it stores 5 and -20, and setSelectionFromTop(5, -20) restores
     * that exact view.
     */
    private void saveIndexAndTopPosition() {
		// list may not have been filled yet
		if (listView == null) {
			return;
		}
		// Save starting index and top position 
		positionIndex = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		positionTop = (v == null) ? 0 : v.getTop();
    }

    /**
     *	Fill details of the selected program 
     * @param program_icon
     * @param current_title
     * @param current_desc
     */
    private void fillDetailsData(int program_icon, String current_title, String current_desc) {
    	// ======================================
    	// VIEWFLIPPER - DETAILS ==================
    	// ======================================
    	ImageView programImage = (ImageView) findViewById(R.id.details_program_icon);
        programImage.setImageResource(program_icon);
        TextView textViewTitle = (TextView) findViewById(R.id.details_current_title);
        
        if (current_title == "") {
        	textViewTitle.setText(Html.fromHtml("<i>" + getResources().getString(R.string.no_display_data) + "</i>"));

        } else {
        	textViewTitle.setText(current_title);
        }
        
        TextView textViewDesc = (TextView) findViewById(R.id.details_current_desc);
        if (current_desc == "") {
        	textViewDesc.setText(Html.fromHtml("<i>" + getResources().getString(R.string.no_display_data) + "</i>"));
        }
        else {
            // The description is rendered as HTML and can be scrolled inside its TextView.
            textViewDesc.setMovementMethod(new ScrollingMovementMethod());
        	textViewDesc.setText(Html.fromHtml(current_desc));
        }
    	
    }
    
      
    
    private void setListItemIcon(int position){
    	// Acts only while the list (child 0) is displayed, so position updates that arrive during
    	// the details view are dropped. onBackPressed asks for the position again after returning
    	// to the list.
    	if (viewflipper.getDisplayedChild()  == 0) {
	    	Log.d(TAG,"setListItemIcon - position: "+position);
	    	playingPosition = position;
	    	menuItems = epg.get_all_programs_for_list("ra", 99, playingPosition);
	    	fillEpgData();
    	}
    }
     
    public void listImageClick(View view){
    	// The clicked view is the row's image, so the position comes from its parent row. Clicking
    	// the playing row stops playback; clicking any other row starts it there.
    	int position = listView.getPositionForView((View)view.getParent());
    	
    	if (position == playingPosition) {
    		stopPlaying();
    		menuItems = epg.get_all_programs_for_list("ra", 99, playingPosition);
    		fillEpgData();
    	} else {
	    	startPlaying(position);
    	}
   }
    
	public void detailsImageClick(View view){
		// Plays the program recorded in detailsPosition instead of a list row.
		startPlaying(detailsPosition);
    }

    
	public void startPlaying(int position) {
  		if (checkConn() == false) {
    		show_error("Ni internetne povezave",true);
    	} else {
	    	Log.d(TAG,"startPlaying, position: "+position);
	    	// first stop running service
	    	stopPlaying();
	    	Bundle bundle;
	       	bundle = new Bundle();
	 	  	newIntent = new Intent(this, RtvStreamRadioPlayer.class);
	 	  	// The service's onStartCommand reads the "src" and "position" extras; the position
	 	  	// comes back in arg1 of its replies.
	 	  	bundle.putString("src",programUrls[position]);
	 	  	bundle.putInt("position",position);
	 	  	newIntent.putExtras(bundle);
	 	  	startService(newIntent);
			// The service is both started and bound, so unbinding alone does not stop it;
			// stopPlaying also calls stopService.
			doBindService(); // Bind to playing service
	 	  	Log.d(TAG,"Progrss ");
			// The dialog is hidden by MSG_START_PLAYING or MSG_PLAYING_ERROR. Cancelling it stops
			// playback.
			mProgressDialog = ProgressDialog.show(this, "", "Nalagam", true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					stopPlaying();
				}
				
			});
			mProgressDialog.setCancelable(true);
    	}	
	}
    
    public void stopPlaying() {
    	// Saves the scroll first because callers rebuild the list right after stopping. If the
    	// service is not running, playingPosition keeps its value.
    	saveIndexAndTopPosition();	
        if(isMyServiceRunning() == true) {
    		Log.d(TAG,"Stop Playing!");
            try {
    			// Detach our existing connection.
            	doUnbindService();
    		} catch (Throwable t) {
    			// An unbind failure is logged and ignored, so stopService still runs.
    			Log.e("RtvStreamRadioActivity", "Failed to unbind from the service", t);
    		}
            stopService(new Intent(this, RtvStreamRadioPlayer.class));
            playingPosition = -1;
       	}
    }

   @Override
    public void onBackPressed() {
    	Log.d(TAG,"onBackPressed Called");
    	// Leaving the details view returns to the list and asks the service again for the playing
    	// row.
    	if (detailsOpen) {
    		viewflipper.setDisplayedChild(0);
    		detailsOpen = false;
            if (isMyServiceRunning()) {
                sendMessageToService(RtvStreamRadioPlayer.MSG_PLAYING_POSITION, 0); 
    		}
    		
    	} else {
	       	finish();
    	}
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale and
     * time zone; for example, "HH:mm" at 14:05 gives "14:05".
     */
    public static String GetCurrentDateTime(String format) {
    	  Calendar cal = Calendar.getInstance();
    	  SimpleDateFormat sdf = new SimpleDateFormat(format);
    	  return sdf.format(cal.getTime());
    	}

    
    
	
	
	 @Override
	 public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key == "xml_date") {
			//check if any changes are made to the EPG.
	    	epg = new EPG(getApplicationContext());
	    	// A new EPG is read each time, and the list is only rebuilt and the progress icon
	    	// hidden once its status is ready.
	    	if (epg.checkEPGstatus() == true) {
	    		menuItems = epg.get_all_programs_for_list("ra",99,playingPosition);
	    		fillEpgData();
	    		epg_progress_icon.setVisibility(View.GONE);
	    	}
			
		}
	}        

	
 	/**
	 * Hide Notification
	 */
	private void hideNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
	private final int NOTIFICATION_ID = 420335365;
	
    /**
     * Show a notification while this service is running.
     */
    private void showNotification(final int statusBarIconID, final String statusBarTextID,final boolean showIconOnly) {
    	Log.d(TAG, "Show notification");
    	CharSequence text = showIconOnly ? null : statusBarTextID;
    
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(statusBarIconID, text,
                System.currentTimeMillis());
    
        Context context = getApplicationContext();
        CharSequence contentTitle = "ROK1";
        CharSequence contentText = "ROK2";
    
        // The Intent to launch our activity if the user selects this notification
        Intent notificationIntent = new Intent(this, StartActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    
        mNotificationManager.notify(NOTIFICATION_ID, notification);
      }
    
	/**
	 * Receives replies from the service on the main thread; msg.arg1 carries the row position the
	 * service was started with.
	 */
	private class IncomingMessageHandler extends Handler { // Handler of incoming messages from the service.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Playback began: mark the playing row and close the loading dialog.
				case RtvStreamRadioPlayer.MSG_START_PLAYING:
					Log.d(TAG, "MSG_START_PLAYING, position: " + msg.arg1);
					setListItemIcon(msg.arg1); 
					hideLoader();
					break;
				case RtvStreamRadioPlayer.MSG_SET_INT_VALUE:
					Log.d(TAG, "Incoming Message int: " + msg.arg1);
					break;
				case RtvStreamRadioPlayer.MSG_SET_STRING_VALUE:
					Bundle b = msg.getData();
					String str1 = b.getString("str1");
					break;
				// On failure the dialog is closed, a non-closing error is shown, and the list is
				// rebuilt with no playing row.
				case RtvStreamRadioPlayer.MSG_PLAYING_ERROR:
					Log.d(TAG, "MSG_PLAYING_ERROR, position: " + msg.arg1);
					hideLoader();
					show_error("Program ni na voljo!",false);
					playingPosition = -1;
					menuItems = epg.get_all_programs_for_list("ra",99,playingPosition);
					fillEpgData();
					break;	
				case RtvStreamRadioPlayer.MSG_PLAYING_POSITION:
					Log.d(TAG, "MSG_PLAYING_POSITION: " + msg.arg1);
					setListItemIcon(msg.arg1); 
					break;	
				default:
					super.handleMessage(msg);
			}
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder and registers mMessenger, which is how the service's messages reach
		// this activity.
		mServiceMessenger = new Messenger(service);
		try { // Register our client with the service.
			Message msg = Message.obtain(null, RtvStreamRadioPlayer.MSG_REGISTER_CLIENT);
			msg.replyTo = mMessenger;
			mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			// In this case the service has crashed before we could even do anything
			// with it; we can count on soon being disconnected (and then reconnected
			// if it can be restarted) so there is no need to do anything here.
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mServiceMessenger = null; // This is called when the connection with the service has been unexpectedly disconnected
	}
	    
    /**
	 * Sends a message to the service, containing integer value.
	 * 
	 * @param intvaluetosend The value to send.
	 */
	private void sendMessageToService(int messageID, int intvaluetosend) {
		// Messages are silently dropped when not bound or not yet connected, and send failures are
		// ignored.
		if (mIsBound && mServiceMessenger != null) {
			try {
				Message msg = Message.obtain(null, messageID, intvaluetosend, 0);
				msg.replyTo = mMessenger;
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}
	    
    /**
	 * Creates the Service object and call to bind it.
	 */
	void doBindService() {
		getApplicationContext().bindService(new Intent(this, RtvStreamRadioPlayer.class), mConnection, Context.BIND_AUTO_CREATE);
		// mIsBound turns true before onServiceConnected runs, which is why sendMessageToService
		// also checks mServiceMessenger.
		mIsBound = true;
	}

	/**
	 * Unbinds from the service and destroys the Service object.
	 */
	void doUnbindService() {
		// Unregisters first so the service stops sending to mMessenger, then unbinds through the
		// same application context used to bind. The flag prevents a second unbind.
		if (mIsBound) {
			// If we have received the service, and hence registered with it, then now is the time to unregister.
			if (mServiceMessenger != null) {
				try {
					Message msg = Message.obtain(null, RtvStreamRadioPlayer.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {// There is nothing special we need to do if the service has crashed.
				}
			}
			// Detach our existing connection.
			getApplicationContext().unbindService(mConnection);
			mIsBound = false;
		}
	}
	    
}
