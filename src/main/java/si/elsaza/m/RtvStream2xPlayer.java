package si.elsaza.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirono.android.client.PrironoSystemCreator;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.VitamioInstaller;

import java.util.ArrayList;

import prirono.osa.PrironoSystem;
import prirono.osa.Problem;
import prirono.osa.ProblemListener;
import prirono.osa.ProgressListener;
import prirono.osa.StreamPlayer;
import prirono.osa.UrlListener;

/**
 * Full-screen live TV player. Prirono resolves a channel into a playable URL, Vitamio's
 * MediaPlayer plays it, and any touch briefly shows the EPG overlay for the current channel.
 */
public class RtvStream2xPlayer extends Activity implements MediaPlayer.OnPreparedListener, ProblemListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = "RtvStream2xPlayer";
	private static final String TAGOCTO = "RtvStream2xPlayer-Octoplayer";

	public LinearLayout mainLayout; 

	private ProgressDialog mProgressDialog;

    // Media Player
	private PrironoSystem os;
	private StreamPlayer sp;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder mHolder;

	private final Handler handler = new Handler();

	private int mVideoWidth;
	private int mVideoHeight;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean mIsVideoPaused = false;

	private ArrayList<Integer> programIconsPlay = new ArrayList<Integer>();
	private ArrayList<String> tv_programsnames = new ArrayList<String>();
	private ArrayList<String> programUrls = new ArrayList<String>();

	// All views for EPG on Player page
	EPG epg;

	Button button_playpause;

	private int position;

	private Handler mHandler;

	private final Runnable hideVideoDetails = new Runnable() 
	{
		public void run() {
			mainLayout.setVisibility(LinearLayout.GONE);
		}
	};

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		// The starting intent must carry extras "src", "name" and "position"; without extras the
		// bundle is null. A missing "position" reads as 0.
		Bundle bundle = getIntent().getExtras();
		String src = bundle.getString("src");
		String name = bundle.getString("name");
		position = bundle.getInt("position");
		
		// We load programUrls
		String[] programs_urls = getResources().getStringArray(R.array.tv_program_urls);
		for (String urls : programs_urls) {
			programUrls.add(urls);
		}

		// We load and Tv_ProgramsNames
		String[]  tv_pnames = getResources().getStringArray(R.array.tv_program_names);
		for (String names : tv_pnames) {
			tv_programsnames.add(names);
		}

		// We fill programIconsPlay with the drawable ids of the program icons
		String[] programs_icons_play = getResources().getStringArray(R.array.tv_program_icons_play);

		for (int i = 0; i < programs_icons_play.length; i++) {
			// An icon name with no matching drawable yields 0, which leaves that button without a
			// background.
			programIconsPlay.add(getResources().getIdentifier(programs_icons_play[i], "drawable", "si.elsaza.m"));
		}

		setContentView(R.layout.player);
		
		createButtons();
		
		startPlaying(name, src);
	}
	
	private void createButtons() {
		// We create program buttons
		LinearLayout ll = (LinearLayout) findViewById(R.id.player_program_buttons_ll);
		int j = 0;
		for (int programIcon : programIconsPlay) {
			Button btn = new Button(this);
			// The id encodes the list index, so the third button gets 2002. The click handler
			// below relies on this offset.
			btn.setId(2000+j);
			btn.setBackgroundResource(programIcon);
			// Only buttons after the first get a 5 px top gap.
			if (j != 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 5, 0, 0);
				btn.setLayoutParams(params);

			}
			btn.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {  

					// Reverses the 2000 offset. The names, URLs and icons arrays must stay the
					// same length and in the same order, or a button opens the wrong channel or
					// goes out of range.
					int j = v.getId()-2000;

					position = j;

					startPlaying(tv_programsnames.get(j), programUrls.get(j));
				}
			});  
			ll.addView(btn); // add the button to the layout
			j++;
		}
	}

	private void startPlaying(String name, String src) {
		
	// If we have something running, we need to handle change of program and stop previous and start a new one
	if ( mMediaPlayer != null || (mIsVideoPaused) ) {
		Log.d(TAG, "Try to change program");
		sp.close();
		
		// Release playing
		mMediaPlayer.release();
		mMediaPlayer = null;
	} 
	
	epg = new EPG(getApplicationContext());

	// Load epg info
	epg.getCurrentProgramNameImagePercentage("tv",position);

	// Show loading
	mProgressDialog = ProgressDialog.show(RtvStream2xPlayer.this, "",
	"Nalagam", true);
	// Cancelling the loading dialog leaves the player entirely.
	mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
		    	finish();
		}
    });
	mProgressDialog.setCancelable(true);

	checkVitamioInstallation(this);

    if (os == null) initializeOSA();
    setupStream(name, src);
    
    mPreview = (SurfaceView) findViewById(R.id.surface);
    mHolder = mPreview.getHolder();
	}

	public void onClick(View src) 
	{
		if ( (mMediaPlayer != null && mMediaPlayer.isPlaying()) || (mIsVideoPaused) ) {
			showVideoDetails();
		}
		src.getId();
	}

	/**
	 * Returning false lets the touch continue to other handlers.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if ( (mMediaPlayer != null && mMediaPlayer.isPlaying()) || (mIsVideoPaused) ) {
			showVideoDetails();
		}
		return false;
	}

	public boolean checkVitamioInstallation(final Context context) {
		try {
			// Returns true only when a compatible Vitamio is present. Both failure cases close the
			// loading dialog and offer the store page, and either button ends the activity.
			VitamioInstaller.checkVitamioInstallation(context.getApplicationContext());
			return true;
		} catch (VitamioInstaller.VitamioNotCompatibleException e) {
			mProgressDialog.dismiss();
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(RtvStream2xPlayer.this);
			myAlertDialog.setTitle(R.string.player);
			myAlertDialog.setMessage(R.string.player_request);
			myAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Uri marketUri = Uri.parse("market://details?id=" + VitamioInstaller.getCompatiblePackage()); //This will open Google Play and show Vitamio package
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					context.startActivity(marketIntent);
					finish();
				}});
			myAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
			}});
			myAlertDialog.show();
		}
		catch (VitamioInstaller.VitamioNotFoundException e) {
			mProgressDialog.dismiss();
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(RtvStream2xPlayer.this);
			myAlertDialog.setTitle(R.string.player);
			myAlertDialog.setMessage(R.string.player_request);
			myAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Uri marketUri = Uri.parse("market://details?id=" + VitamioInstaller.getCompatiblePackage()); //This will open Google Play and show Vitamio package
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					context.startActivity(marketIntent);
					finish();
				}});
			myAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
			}});
			myAlertDialog.show();
		}
		return false;
	}

	private void prepareVideo(String url) {
		try {
			Log.d(TAG, "Prepare to play: " + url);
			
		   	// Resets the size and prepared flags so values from the previous stream cannot start
		   	// the new player early.
		   	doCleanUp();

		   	// Create a new media player and set the listeners
		   	mMediaPlayer = new MediaPlayer(this);
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.setDisplay(mHolder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
		} catch (Exception e) {
			// Failures are logged and reported through the error dialog.
			Log.e("MediaPlayer - prepare video", "error: " + e.getMessage(), e);
			show_error("Program ni na voljo!");
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {	
		Log.d("MediaPlayer - onprepared", "Playing");

		mIsVideoReadyToBePlayed = true;
		// Playback needs both the prepared and the size callbacks. Whichever arrives second starts
		// it, so both paths test both flags.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
            // We show video details on video load also
            showVideoDetails();
   	        // Stop video loading spinner
            mProgressDialog.dismiss();
		}
	}

	private void showVideoDetails() {
		if (null != mHandler) {
			// Drops any pending hide so each touch restarts the 4 s timer. Touches at 0 s and 3 s
			// hide the overlay at 7 s.
			mHandler.removeCallbacks(hideVideoDetails);
		}
		
		mainLayout = (LinearLayout) RtvStream2xPlayer.this.findViewById(R.id.epg);

		// Fill view with correct data
		fillVideoDetailsData();

		// show details
		mainLayout.setVisibility(LinearLayout.VISIBLE);

		mHandler = new Handler();
		// hide after amount of time
		mHandler.postDelayed(hideVideoDetails, 4000);
	}

	private void fillVideoDetailsData() {
		// Result layout: 0 title text, 1 drawable id, 2 time text, 3 percentage elapsed.
		ArrayList<Object> result = epg
				.getCurrentProgramNameImagePercentage("tv",position);

		// Set progress bar status
		ProgressBar progressBarVideo = (ProgressBar) findViewById(R.id.progressBarPlayer);
		int razlika = (Integer) result.get(3);
		// A value above 100 hides the bar rather than showing it full.
		if (razlika > 100) {
			progressBarVideo.setVisibility(ProgressBar.GONE);
		} else {
			progressBarVideo.setProgress(razlika);
			progressBarVideo.setVisibility(ProgressBar.VISIBLE);
		}

		// display program icon
		ImageView programImage = (ImageView) findViewById(R.id.player_epg_program_icon);
		programImage.setImageResource((Integer) result.get(1));

		// set text
		TextView textViewVideo = (TextView) findViewById(R.id.textVideoLength);
		String textToInsert = (String) result.get(0);
		if (textToInsert == "") {
			textViewVideo.setText(Html.fromHtml("<i>"
					+ getResources().getString(R.string.no_display_data)
					+ "</i>"));
		} else {
			textViewVideo.setText(textToInsert);
		}

		// set duration
		TextView programPrettyTime = (TextView) findViewById(R.id.programPrettyTime);
		programPrettyTime.setText((String) result.get(2));
	}

	protected void onPause() {
		super.onPause();
		// Activity has been paused. Release the media player resources, cleanup, and exit the app.
		Log.d("RtvStream2xPlayer", "Alex: Prirono onPause!");
		// Leaving the screen releases the player, closes Prirono and then finishes, so the
		// activity does not survive a pause.
		releaseMediaPlayer();
	    doCleanUp();
		os.close(new Runnable() {
			public void run() {
				Log.d("RtvStream2xPlayer", "Prirono system has closed nicely. ");
				finish();
			}
		});
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lifecycle callback method that is invoked when an activity is being terminated
		Log.d("RtvStream2xPlayer", "Alex: Prirono onDestroy!");
	    releaseMediaPlayer();
	    doCleanUp();
	    os.close(new Runnable() {
			public void run() {
				Log.d("RtvStream2xPlayer", "Prirono system has closed nicely. ");
				finish();
				}
			});
	};

	// The gestures 
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if ( (mMediaPlayer != null && mMediaPlayer.isPlaying()) || (mIsVideoPaused) ) {
			showVideoDetails();
		}
		
		return super.onTouchEvent(event);
	}


	// Video events
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero dimension is ignored and the size flag stays false, so playback waits for a later
		// callback with a real size.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
			showVideoDetails();
			mProgressDialog.dismiss();
		}
	}

	private void startVideoPlayback() {
       Log.v(TAG, "startVideoPlayback");
       // Sizes the surface to the video before starting, so frames are drawn at the stream's own
       // resolution.
       mHolder.setFixedSize(mVideoWidth, mVideoHeight);
       mMediaPlayer.start();

	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void releaseMediaPlayer() {
		// media player stop and release
	    	if (mMediaPlayer != null) {
	    	    mMediaPlayer.release();
	    	    mMediaPlayer = null;
	    	  }
	}



	private void initializeOSA() {
		Log.d(TAGOCTO, "initialize Prirono System");
		os = PrironoSystemCreator.get(getApplicationContext(),null);
		// set listener for problems. 
		os.setProblemListener(new ProblemListener() {
			public void problemOccured(final Problem p) {
				Log.e(TAGOCTO, "Prirono System, Problem: " + p);
				show_error("Program ni na voljo!");
			}
		});
		// open the system
		os.open();
	}

	@Override
	public void problemOccured(Problem p) {
		Log.d(TAGOCTO, "Problem: " + p); 
	}


	public void setupStream(final String name, final String stream) {
		// The final true argument and playLive below start the live stream. The URL arrives later
		// through the UrlListener.
		sp = os.playStream(stream, null, true);

		// Create a Link handler that will be notified once the Prirono system returns with the link.
		final UrlListener ul = new UrlListener() {
			public void gotUrl(final String url) {
				// Posting to the handler, created on the main thread with the activity, keeps
				// player creation on that thread whichever thread delivers the URL.
				handler.post(new Runnable() {

					@Override
					public void run() {
						Log.d(TAGOCTO, "Prirono, Stream name: " + name + " ; Getting Link: " + url);
						//start replay
						prepareVideo(url);
					}

				});
			}
		};
		// set the sp for url listener.
		sp.setUrlListener(ul);

		// Add a progress listener so we are sure something is happening down in the guts of the Prirono system
		final ProgressListener pl = new ProgressListener() {
			public void progress(final int progress) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAGOCTO, "Prirono, Progress: " + progress);
					}
				});
			}
		};   

		// Add the progress listener  
		sp.setProgressListener(pl);

		// Add a problem listener sp and handleerrors
		final ProblemListener spProblemListener = new ProblemListener() {

			public void problemOccured(final Problem p) {
				Log.e(TAGOCTO, "Prirono, StreamPlayer " + name + ", Problem: " + p);
				show_error("Program ni na voljo!");
			}
		};
		sp.setProblemListener(spProblemListener);

		// start.
		sp.playLive();
	}

	public void show_error(final String err)
	{
		Log.e(TAG, "Show Error: " + err);
		
		//Close all other views
		mProgressDialog.dismiss();
		
		// setup a dialog window
		alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(err);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		// Showing the dialog goes through runOnUiThread so the error can be reported from any
		// thread. Its Ok button ends the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertbox.show();	
			}
		});
	}
	AlertDialog.Builder alertbox;
}
