package si.elsaza.m;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.prirono.android.client.PrironoSystemCreator;

import java.util.ArrayList;

import prirono.osa.PrironoSystem;
import prirono.osa.Problem;
import prirono.osa.ProblemListener;
import prirono.osa.StreamPlayer;
import prirono.osa.UrlListener;

/**
 * Started with "src" and "position" extras. Prirono resolves the stream into a playable URL,
 * MediaPlayer plays it, and the service reports the outcome to registered clients.
 */
public class RtvStreamRadioPlayer extends Service implements MediaPlayer.OnPreparedListener, ProblemListener, View.OnClickListener, MediaPlayer.OnBufferingUpdateListener {
	private MediaPlayer mMediaPlayer;
	private StreamPlayer sp;
	private PrironoSystem os;
    private static final String TAG = "RtvStreamRadioPlayer";
	private String src;
	private final Handler handler = new Handler();
    private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * Echoed in every message to clients so they can match it to a list row.
	 */
	private int position = -1; //to keep position/index of playing stream

	/** Target for messages sent by clients. */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	/** Keeps track of all current registered clients. */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	   
	/**
	 * Message codes shared with RtvStreamRadioActivity, which refers to these constants directly.
	 */
	static final int MSG_PLAYING_ERROR = 7;
	static final int MSG_PLAYING_POSITION = 6;
	static final int MSG_START_PLAYING = 5;
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	    
	 
	/**
	* Sends a message to the UI, containing the invoked int.
	* @param intvaluetosend The value to send.
	*/
	private void sendMessageToUI(int messageType, int intvaluetosend) {
		Log.d("RadioPlayerService", "Prepare to send");
		// The list is walked from back to front so removing a dead client does not skip the next
		// one.
		for (int i = mClients.size() - 1; i >= 0; i--) {
			Log.d("RadioPlayerService", "Sending!");
			try { // Send data as an Integer
				mClients.get(i).send(Message.obtain(null, messageType, intvaluetosend, 0));
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list;
				// we are going through the list from back to front
				// so this is safe to do inside the loop.
				Log.e("RadioPlayerService", "remote exception: " +  e.getMessage());
				mClients.remove(i);
			}
		}
	}
	    
	
	@Override
	public IBinder onBind(Intent arg0) {
	       Log.i(TAG, "onBind");
	       return mMessenger.getBinder();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    Log.d(TAG, "onStartCommand");
	    Bundle extras = (intent != null) ? intent.getExtras() : null;
	    src = (extras != null) ? extras.getString("src") : null;
	    // 999 when the intent carries no position.
	    position = (extras != null) ? extras.getInt("position",999) : 999;
		// The first start command opens the Prirono system; a later one closes the playing stream
		// and plays the new one through the same system.
		if (os == null) initializeOSA();
		if (sp != null) sp.close();
    	setupStream("Radio",src);
	    return super.onStartCommand(intent, flags, startId);
	}
	   
	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	/**
	 * OnClickListener: no click handling is done.
	 */
	@Override
	public void onClick(View src) {
	}
	   
	/**
	 * prepareAudio: prepares the android MediaPlayer for playing the given url asynchronously.
	 * 
	 * @param url
	 *            the url of the stream to play
	 */
	private void prepareAudio(String url) {
	
		try {
			Log.d(TAG, "Prepare to play: " + url);
			// reset/stop before playing.
			releaseMediaPlayer();
			doCleanUp();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);			
			// Preparation is asynchronous; onPrepared starts playback and sends MSG_START_PLAYING.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			sendMessageToUI(MSG_PLAYING_ERROR, position);
		}
	}

	/**
	 * onPrepared:
	 * 
	 * onPrepared event ,invoked from media player when the specified url is ready for playing.
	 * Once the callback is received, audio playback is started.
	 * 
	 * @param mp
	 *            object representing the calling MediaPlayer object
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		 Log.d(TAG, "Playing_onprepared");
        mIsVideoReadyToBePlayed = true;

        if (mIsVideoReadyToBePlayed) {
            startAudioPlayback();
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
        doCleanUp();
        // close is asynchronous; the Runnable runs once Prirono has shut down.
        os.close(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Prirono system has closed nicely. ");
			}
			});
	}

    private void startAudioPlayback() {
        Log.v(TAG, "startAudioPlayback");
        mMediaPlayer.start();
        sendMessageToUI(MSG_START_PLAYING, position);
     }

    private void doCleanUp() {
        mIsVideoReadyToBePlayed = false;
    }
    
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    
	private void initializeOSA() {
		os = PrironoSystemCreator.get(getApplicationContext(), null);
		os.setProblemListener(new ProblemListener() {
			@Override
			public void problemOccured(Problem p) {
				Log.e(TAG, "PrironoSystem: " + p);
				// Any system-level problem is reported as a playing error for the current
				// position.
				sendMessageToUI(MSG_PLAYING_ERROR, position);
			}
		});
		os.open();	
    }
	 
	 @Override
	 public void problemOccured(Problem p) {
		 Log.d(TAG, "Problem: " + p);
	 }
			
	 public void setupStream(final String name, String stream) {
		 
		 Log.d(TAG, "Prepare to setup stream: " + stream);

		 if ((stream != null) && (!stream.equals("")) ) {	
			sp = os.playStream(stream, null, true);
    		sp.setUrlListener(new UrlListener() {
				@Override
				public void gotUrl(final String url) {
					// gotUrl may arrive off the main thread. Posting to the handler created with
					// the service runs prepareAudio on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
						Log.d(TAG, "Prirono, Stream name: " + name + " ; Getting Link: " + url);
						prepareAudio(url);
						}
					});
				}
    		});
    			
    		sp.setProblemListener(new ProblemListener() {
				@Override
				public void problemOccured(Problem p) {
					Log.e(TAG, "Prirono, StreamPlayer " + name + ", Problem: " + p);
					sendMessageToUI(MSG_PLAYING_ERROR, position);
				}
				});
			sp.playLive();
		 } else {
			Log.e(TAG, "Prepare to setup stream: " + stream);
			sendMessageToUI(MSG_PLAYING_ERROR, position);
			}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
		
	}	
	

	   /** Handler of incoming messages from clients. */
    
	class IncomingHandler extends Handler {
		           @Override
		           public void handleMessage(Message msg) {
		                   Log.d("RadioPlayerService", "handleMessage: " + msg.what);
		    
		                   switch (msg.what) {
		                   case MSG_REGISTER_CLIENT:
		                           // A client that registers twice is stored twice and gets each
		                           // message twice. Each unregister removes one entry.
		                           mClients.add(msg.replyTo);
		                           break;
		                   case MSG_UNREGISTER_CLIENT:
		                           mClients.remove(msg.replyTo);
		                           break;
		                   case MSG_SET_INT_VALUE:
		                           Log.d("RadioPlayerService", "Get integer (to service): " + msg.arg1);
		                           break;
		                    
		                   case MSG_PLAYING_POSITION:
		                	   // The reply goes to every registered client, not only the one that
		                	   // asked.
		                	   sendMessageToUI(MSG_PLAYING_POSITION, position);
		                           break;
		                   default:
		                           super.handleMessage(msg);
		                   }
		           }
		   }
}
