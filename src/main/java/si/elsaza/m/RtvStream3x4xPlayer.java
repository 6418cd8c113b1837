package si.elsaza.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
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

import java.util.ArrayList;

import prirono.osa.PrironoSystem;
import prirono.osa.Problem;
import prirono.osa.ProblemListener;
import prirono.osa.ProgressListener;
import prirono.osa.StreamPlayer;
import prirono.osa.UrlListener;

/**
 * Full-screen live TV player. It resolves a stream through Prirono, plays the resulting URL in a
 * MediaPlayer and shows an EPG overlay when the screen is touched.
 */
public class RtvStream3x4xPlayer extends Activity implements MediaPlayer.OnPreparedListener, ProblemListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener, View.OnTouchListener
{


	private static final String TAG = "RtvStream3x4xPlayer";
	private static final String TAGOCTO = "OCTOPLAYER";
	private final Handler handler = new Handler();

	private ProgressDialog mProgressDialog;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder mHolder;
	EPG epg;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean mIsVideoPaused = false;
	private PrironoSystem os;
	private StreamPlayer sp;
	private int position;


	private ArrayList<Integer> programIconsPlay = new ArrayList<Integer>();
	private ArrayList<String> tv_programsnames = new ArrayList<String>();
	private ArrayList<String> programUrls = new ArrayList<String>();

	public LinearLayout mainLayout;

	AlertDialog.Builder alertbox;
	Button button_playpause;
	private Handler mHandler;


	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		Bundle bundle = getIntent().getExtras();

		String src = bundle.getString("src");
		String name = bundle.getString("name");
		position = bundle.getInt("position");

		Resources res = getResources();

		// add tv programs urls
		String[] tv_urls = res.getStringArray(R.array.tv_program_urls);

		for (String urls : tv_urls)
		{
			programUrls.add(urls);
		}

		// add tv programs
		String[] program_names = res.getStringArray(R.array.tv_program_names);
		for (String names : program_names)
		{
			tv_programsnames.add(names);
		}

		// add tv program icons play
		String[] tv_program_icons_play = res.getStringArray(R.array.tv_program_icons_play);

		for (int i = 0; i < tv_program_icons_play.length; i++)
		{
			// getIdentifier returns 0 when no drawable has that name, so a misspelt array entry
			// gives a button with no background.
			programIconsPlay.add(getResources().getIdentifier(tv_program_icons_play[i], "drawable", "si.elsaza.m"));
		}

		setContentView(R.layout.player);

		createButtons();

		startPlaying(name, src);

	}

	private void createButtons()
	{
		// add programicons

		LinearLayout ll = (LinearLayout) findViewById(R.id.player_program_buttons_ll);

		int j = 0;
		for (int programIcon : programIconsPlay)
		{

			Button btn = new Button(this);
			// The id encodes the list index (index + 2000). The click handler subtracts 2000 to
			// pick the matching entry in tv_programsnames and programUrls, so all three arrays
			// must share the same order.
			btn.setId(j + 2000);
			btn.setBackgroundResource(programIcon);

			// Only buttons after the first get a 5 px top margin.
			if (j != 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 5, 0, 0);
				btn.setLayoutParams(params);
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					int j = v.getId() - 2000;
					RtvStream3x4xPlayer.this.position = j;
					startPlaying(tv_programsnames.get(j), programUrls.get(j));

				}
			});
			ll.addView(btn);

			j++;
		}

	}

	private void startPlaying(String name, String src)
	{
		// Close previous if it exist!

		if (mMediaPlayer != null || mIsVideoPaused)
		{

			Log.d(TAG, "Try to change program");
			sp.close();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}


		epg = new EPG(getApplicationContext());
		epg.getCurrentProgramNameImagePercentage("tv", position);

		// Display progress dialog while loading video...

		mProgressDialog = ProgressDialog.show(this, "", "Nalagam", true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});
		mProgressDialog.setCancelable(true);

		// The Prirono system must be opened before setupStream asks it for a stream.
		if (os == null)
		{
			initializeOSA();
		}
		setupStream(name, src);


		// Get the surface holder the media player draws on
		mPreview = (SurfaceView) findViewById(R.id.surface);
		mHolder = mPreview.getHolder();
	}

	@Override
	public void onClick(View src)
	{

		if ((mMediaPlayer != null && mMediaPlayer.isPlaying()) || mIsVideoPaused)
		{
			showVideoDetails();
		}


		switch (src.getId())
		{


		default:
			break;
		}
	}

	// controla the video clicks on screen
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if ((mMediaPlayer != null && mMediaPlayer.isPlaying()) || mIsVideoPaused)
		{
			showVideoDetails();
		}
		// Returning false leaves the touch unconsumed, so other handlers still receive it.
		return false;
	}

	private void prepareVideo(String url)
	{
		// NOTE: Set the data of the MediaPlayer
		try
		{
			Log.d(TAG, "Prepare to play: " + url);

			// Preparation is asynchronous. Playback starts only in onPrepared, after this method
			// has returned.
			doCleanUp();

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.setDisplay(mHolder);

			// NOTE: Prepare and register the callbacks
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.prepareAsync();
		} catch (Exception e)
		{
			Log.e(TAG, "error: " + e.getMessage(), e);
			show_error("Program ni na voljo!");
		}
	}

	/** Called when media player is done preparing. */
	@Override
	public void onPrepared(MediaPlayer mediaplayer)
	{
		Log.d(TAG, "Playing_onprepared");

		mIsVideoReadyToBePlayed = true;

		if (mIsVideoReadyToBePlayed)
		{
			startVideoPlayback();
			showVideoDetails();
		}
	}

	/** Called when the video size is known; hides the progress dialog. */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		Log.d(TAG, "onVideoSizeChanged: " + width + ":" + height);
		// The loading dialog stays up until the player reports a video size, not just until
		// preparation finishes.
		mProgressDialog.dismiss();
	}

	// show current program details for a few seconds
	private void showVideoDetails()
	{

		// Removing the pending hide task makes repeated touches restart the full 6000 ms (6 s)
		// timer instead of letting an earlier timer hide the overlay early.
		if (mHandler != null)
		{
			mHandler.removeCallbacks(hideVideoDetails);
		}


		mainLayout = (LinearLayout) findViewById(R.id.epg);

		fillVideoDetailsData();

		mainLayout.setVisibility(View.VISIBLE);

		mHandler = new Handler();
		mHandler.postDelayed(hideVideoDetails, 6000);
	}

	private void fillVideoDetailsData()
	{

		ArrayList<Object> result = epg.getCurrentProgramNameImagePercentage("tv", position);
		ProgressBar progressBarVideo = (ProgressBar) findViewById(R.id.progressBarPlayer);
		// Result layout: 0 is the program title, 1 a drawable id, 2 the time text and 3 the
		// elapsed percentage. Values above 100 hide the bar.
		int razlika = ((Integer) result.get(3)).intValue();
		if (razlika > 100)
		{
			progressBarVideo.setVisibility(View.GONE);
		} else
		{

			progressBarVideo.setProgress(razlika);
			progressBarVideo.setVisibility(View.VISIBLE);
		}


		ImageView programImage = (ImageView) findViewById(R.id.player_epg_program_icon);
		programImage.setImageResource(((Integer) result.get(1)).intValue());

		TextView textViewVideo = (TextView) findViewById(R.id.textVideoLength);
		String textToInsert = (String) result.get(0);

		if (textToInsert == "")
		{
			textViewVideo.setText(Html.fromHtml("<i>" + getResources().getString(R.string.no_display_data) + "</i>"));
		} else
			textViewVideo.setText(textToInsert);

		// Set program time
		TextView programPrettyTime = (TextView) findViewById(R.id.programPrettyTime);
		programPrettyTime.setText((String) result.get(2));

	}

	private final Runnable hideVideoDetails = new Runnable()
	{
		@Override
		public void run()
		{
			mainLayout.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onPause()
	{
		super.onPause();

		Log.d(TAG, "Alex: Prirono onPause!");

		releaseMediaPlayer();
		doCleanUp();

		// Close the Prirono system
		os.close(new Runnable() {
			@Override
			public void run()
			{
				Log.d(TAG, "Prirono system has closed nicely. ");
				RtvStream3x4xPlayer.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		Log.d(TAG, "Alex: Prirono onDestroy!");
		releaseMediaPlayer();
		doCleanUp();
		// Close the Prirono system
		os.close(new Runnable() {
			@Override
			public void run()
			{
				Log.d(TAG, "Prirono system has closed nicely. ");
				RtvStream3x4xPlayer.this.finish();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if ((mMediaPlayer != null && mMediaPlayer.isPlaying()) || mIsVideoPaused)
		{
			showVideoDetails();
		}

		return super.onTouchEvent(ev);
	}

	private void startVideoPlayback()
	{
		Log.v(TAG, "startVideoPlayback");
		mMediaPlayer.start();

	}

	private void doCleanUp()
	{
		mIsVideoReadyToBePlayed = false;

	}

	private void releaseMediaPlayer()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;

		}
	}

	// Prirono functions
	private void initializeOSA()
	{
		// - Set up an instance of Prirono system.

		Log.d(TAGOCTO, "initialize Prirono System");

		// - Generate an prirono system, below
		os = PrironoSystemCreator.get(getApplicationContext(), null);

		// - subscribe to any exceptions thrown from the OSA

		os.setProblemListener(new ProblemListener() {
			@Override
			public void problemOccured(Problem p)
			{
				Log.e(TAGOCTO, "Prirono System, Problem: " + p);
				show_error("Program ni na voljo!");
			}
		});

		// - Start the Prirono system
		os.open();

	}

	/**
	 * This listener only logs. The listeners set on the system and on the stream player are the
	 * ones that show the error dialog.
	 */
	@Override
	public void problemOccured(Problem p)
	{

		Log.d(TAGOCTO, "Problem: " + p);
	}


	public void setupStream(final String name, final String stream)
	{

		// - Start playing a stream by name or contentprovider id
		// and retrive a streamplayer instance
		sp = os.playStream(stream, null, true);

		// The URL arrives later through this listener. Only then is the MediaPlayer created.
		sp.setUrlListener(new UrlListener() {
			@Override
			public void gotUrl(final String url)
			{
				// Prirono callbacks are posted to a handler created with the activity, so
				// MediaPlayer setup runs on the activity's thread.
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						Log.d(TAGOCTO, "Prirono, Stream name: " + name + " ; Getting Link: " + url);

						prepareVideo(url);
					}
				});


			}
		});

		// - Set up a progress listener that writes to the log output
		sp.setProgressListener(new ProgressListener() {
			@Override
			public void progress(final int p)
			{
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						Log.d(TAGOCTO, "Prirono, Progress: " + p);
					}

				});
			}

		});


		sp.setProblemListener(new ProblemListener() {

			@Override
			public void problemOccured(Problem p)
			{
				Log.e(TAGOCTO, "Prirono, StreamPlayer " + name + ", Problem: " + p);
				show_error("Program ni na voljo!");

			}

		});
		// - Ask the streamplayer to start delivering the stream,

		sp.playLive();
	}

	public void show_error(String err)
	{

		Log.e(TAG, "Show Error: " + err);

		mProgressDialog.dismiss();
		alertbox = new AlertDialog.Builder(this);

		alertbox.setMessage(err);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				finish();
			}
		});

		// show_error is called from Prirono listeners, so the dialog is shown through
		// runOnUiThread. Pressing Ok closes the player.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				alertbox.show();
			}
		});

	}
}
