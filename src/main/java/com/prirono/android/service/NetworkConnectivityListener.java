package com.prirono.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;

import prirono.platform.android.dalvik.NetworkEventListener;
import prirono.platform.android.dalvik.NetworkStatus;
import prirono.platform.android.dalvik.NetworkStatusService;

/**
 * Network status fed by Android's connectivity broadcasts, which arrive on the given handler's
 * thread. Listeners are told of each change.
 */
public class NetworkConnectivityListener implements NetworkStatusService {
  private final Handler handler;
  private final ArrayList<NetworkEventListener> listeners = new ArrayList<NetworkEventListener>();
  private volatile NetworkStatus status = toStatus(null);
  private Context context;

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context ctx, Intent intent) {
      NetworkInfo info = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
          ? null : activeNetwork(ctx);
      status = toStatus(info);
      NetworkEventListener[] targets;
      synchronized (listeners) {
        targets = listeners.toArray(new NetworkEventListener[0]);
      }
      for (NetworkEventListener l : targets) l.newStatus(status);
    }
  };

  public NetworkConnectivityListener(Handler handler) {
    this.handler = handler;
  }

  public void startListening(Context ctx) {
    context = ctx;
    status = toStatus(activeNetwork(ctx));
    ctx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler);
  }

  /**
   * May be called from any thread; the receiver is unregistered on the handler's thread.
   */
  public void stopListeningMT() {
    handler.post(new Runnable() { @Override public void run() {
      if (context != null) {
        context.unregisterReceiver(receiver);
        context = null;
      }
    }});
  }

  @Override public NetworkStatus getNetworkStatus() {
    return status;
  }

  @Override public void addListener(NetworkEventListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  private static NetworkInfo activeNetwork(Context ctx) {
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm == null ? null : cm.getActiveNetworkInfo();
  }

  /**
   * No network reads as DISCONNECTED with type NONE.
   */
  private static NetworkStatus toStatus(NetworkInfo info) {
    if (info == null) return new NetworkStatus("DISCONNECTED", "DISCONNECTED", "NONE", "");
    String type = info.getTypeName(), subtype = info.getSubtypeName();
    return new NetworkStatus(String.valueOf(info.getState()), String.valueOf(info.getDetailedState()),
        type == null ? "" : type, subtype == null ? "" : subtype);
  }
}
