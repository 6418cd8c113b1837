/*
 * Runs the Prirono client inside an Android service that clients bind to. onCreate installs the
 * package, starts a network listener and the client, and restarts the client each time it
 * completes while doRestart is set. A bound client calls startPrironoClient with a port callback
 * and a shutdown callback; the service caches the port and pushes it to each registered port
 * callback when the client reports it. The listener sets and the port are changed only inside
 * Runnables posted to handler, which keeps them on one thread. A delayed stopSelf keyed by
 * shutdownToken stops the service after a quiet period unless a bind or rebind cancels it.
 */
package com.prirono.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashSet;

import prirono.platform.android.dalvik.PrironoClientCreator;
import prirono.platform.android.dalvik.PrironoClientIntf;

public class StreamService extends Service {
  private static final String logTag = "OCTOSERVICE"; 
  private static final boolean debug = false;
  /**
   * Serves as both the asset folder name and the working subdirectory under the files dir.
   */
  protected static final String PRIRONO_DIR = "/prirono";
  private static final long SHUTDOWN_WAIT = 10000;
  private NetworkConnectivityListener nwl;
  private PrironoClientIntf octoClient;
  private String workingDir;
  private Handler handler;

  private final HashSet<ISetPortCallback> portListeners = new HashSet<ISetPortCallback>();
  private final HashSet<IErrorCallback> errorListeners = new HashSet<IErrorCallback>();
  /**
   * Used as the message token, so removeCallbacksAndMessages cancels only the pending stop and not
   * the other posted Runnables.
   */
  private Object shutdownToken = new Object();
  private int port;
  
  private boolean doRestart;
  private void setPort(final int port) {
    if (debug) Log.v(logTag, "Prirono OSA linked to port "+port);
    // Posting moves the update onto the handler's thread, where the listener sets are also
    // changed.
    handler.post(new Runnable() { @Override public void run() {
      StreamService.this.port = port;
      // Looping over a copy allows a failing callback to be removed during the loop; a callback
      // that throws RemoteException is dropped.
      for (ISetPortCallback cb : portListeners.toArray(new ISetPortCallback[0])) try { cb.setPort(port); } catch (RemoteException e) {
        if (debug) Log.e(logTag, "Error sending port signal", e);
        portListeners.remove(cb);
      }
    }});
  }
  
  private void addPortListener(final ISetPortCallback cb) {
    handler.post(new Runnable() { @Override public void run() {
      // A port above zero is already known: the new listener gets it at once and is kept only if
      // that call succeeds. At zero it waits for setPort.
      if (port > 0) {
        try { 
          cb.setPort(port);
          portListeners.add(cb);
          if (debug) Log.d(logTag, "Added port listener");
        } catch (RemoteException e) { if (debug) Log.i(logTag, "Port listener enqueue error", e); }
      } else portListeners.add(cb);
    }});
  }
  private void signalShutdown() {
    handler.post(new Runnable() { @Override public void run() {
      for (IErrorCallback cb : errorListeners.toArray(new IErrorCallback[0])) try { cb.didShutdown(); } catch (RemoteException e) {
        if (debug) Log.d(logTag, "Error signalling shutdown", e);
        errorListeners.remove(cb);
      }
    }});
  }
  private void addErrorListener(final IErrorCallback cb) {
    handler.post(new Runnable() { @Override public void run() {
      // Without a client, for example after a failed install, the caller hears of the shutdown at
      // once and is not kept.
      if (octoClient == null) try { cb.didShutdown(); } catch (RemoteException e) {}
      else {
        errorListeners.add(cb);
        if (debug) Log.v(logTag, "Added error listener");
      }
    }});
  }

  @Override public void onCreate() {
    if (debug) Log.i(logTag, "Streaming service created ");

    handler = new Handler();
    startPrironoClient();
    // The service stops itself 20000 ms after creation unless a bind cancels the stop first.
    scheduleShutdown(20000);
    super.onCreate();
  }
  @Override public void onDestroy() {
    if (debug) Log.i(logTag, "Streaming service destroyed");
    // Cleared before the client is stopped, so the completion handler does not start a new one.
    doRestart = false;
    if (nwl != null) nwl.stopListeningMT();
    if (octoClient != null) octoClient.signalAndStopMT();
    super.onDestroy();
  }

  private final IPrironoService.Stub mBinder = new IPrironoService.Stub() {
    @Override public void startPrironoClient(ISetPortCallback cb, IErrorCallback errCb) throws RemoteException {
      addPortListener(cb);
      addErrorListener(errCb);
    }
  };
  
  @Override public IBinder onBind(final Intent intent) {
    if (debug) Log.i(logTag, "Service.onBind "+intent);
    // Cancels the pending stop so the service stays up while a client is bound.
    handler.removeCallbacksAndMessages(shutdownToken);
    return mBinder;
  }

  @Override
  public boolean onUnbind(final Intent intent) {
    if (debug) Log.i(logTag, "Service.onUnbind "+intent);
    handler.post(new Runnable() { @Override public void run() {
      // Drops the callbacks of clients that are leaving; a client that binds again registers anew
      // through startPrironoClient.
      portListeners.clear();
      errorListeners.clear();
    }});
    scheduleShutdown(SHUTDOWN_WAIT); // Schedule delayed shutdown if no one rebinds
    // Returning true asks Android to call onRebind, not onBind, for later binds.
    return true;
  }
  
  @Override public void onRebind(final Intent intent) {
    if (debug) Log.i(logTag, "Service.onRebind "+intent);
    handler.removeCallbacksAndMessages(shutdownToken);
  }
  
  private void scheduleShutdown(long dt) {
    // Only one stop is pending at a time; rescheduling replaces the earlier one.
    handler.removeCallbacksAndMessages(shutdownToken);
    handler.postAtTime(new Runnable() { @Override public void run() { 
      if (debug) Log.i(logTag, "Unbound from Prirono OSA service, shutting down");
      stopSelf();
    }}, shutdownToken, SystemClock.uptimeMillis() + dt);
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    if (debug) Log.i(logTag, "Streaming service started "+intent);
    // START_NOT_STICKY stops the system from recreating the service after it is killed only
    // because it was started.
    return START_NOT_STICKY;
  }

  private Runnable onError = new Runnable() { @Override public void run() {
  }};
  private Runnable onOsaPort = new Runnable() { @Override public void run() {
    // Reads the port from the current client when that client signals, then publishes it through
    // setPort.
    setPort(octoClient.getOsaPort());
  }};
  
  private void startPrironoClient() {
    if (debug) Log.d(logTag,"Android OSA svc setup");

    workingDir = getFilesDir().getAbsolutePath() + PRIRONO_DIR;
    if (OctoInstaller.installFromAssets(this)) {
      nwl = new NetworkConnectivityListener(handler);
      nwl.startListening(this);
      doRestart = true;
      // The restart path below builds each new client with the same arguments as this one.
      octoClient = PrironoClientCreator.get(workingDir, onOsaPort, nwl, onError);
      octoClient.registerCompletionHandler(new Runnable() { @Override public void run() {
        if (debug) Log.i(logTag, "Prirono OSA shut down"+(doRestart ? ", restarting" : ""));
        if (doRestart) {
          octoClient = PrironoClientCreator.get(workingDir, onOsaPort, nwl, onError);
          // Registers the same handler on the new client, so every completion while doRestart is
          // set starts another client.
          octoClient.registerCompletionHandler(this);
        }
      }});
    }
  }

}
