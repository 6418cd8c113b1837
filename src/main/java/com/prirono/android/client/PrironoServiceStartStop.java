/*
 * Starts and binds StreamService for a PrironoSystem, then passes the port the service reports
 * through portCb on to that system's setPort. launchPrironoPlugin has to run before anything else,
 * because it stores the system that portCb uses later. Once the connection comes up,
 * onServiceConnected hands portCb and errorCb to the service. A lost connection, a failed bind or
 * a remote error becomes a ServiceProblem for the optional ProblemListener. Both the disconnect
 * path and the Runnable from arClosePrironoService unbind through unbindOnce.
 */
package com.prirono.android.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.prirono.android.service.IErrorCallback;
import com.prirono.android.service.IPrironoService;
import com.prirono.android.service.ISetPortCallback;
import com.prirono.android.service.StreamService;

import prirono.osa.PrironoLauncher;
import prirono.osa.PrironoSystem;
import prirono.osa.Problem;
import prirono.osa.ProblemListener;

/**
 * Launcher that starts and binds the stream service, then passes the port the service reports on
 * to the PrironoSystem. Failures go to the ProblemListener.
 */
public class PrironoServiceStartStop implements PrironoLauncher {
  private static final String logTag = "OCTOSTARTSTOP"; 
  /**
   * When false, the connection messages are not logged, but the unbind message in
   * arClosePrironoService is logged either way.
   */
  private static final boolean debug = false;
	private final Context ctx;
	private PrironoSystem os;
	private ProblemListener problemListener;

	PrironoServiceStartStop(Context ctx, ProblemListener problemListener) {
	  this.ctx = ctx;
	  this.problemListener = problemListener;
  }

	private IPrironoService serviceInstance;
	/**
	 * Guarded by this object's monitor; launchPrironoPlugin sets it and unbindOnce clears it, so
	 * unbindService runs at most once for each launch.
	 */
	private boolean bound;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
	    if (debug) Log.i(logTag, "Is disconnected : "+name);
			// The problem carries the component name as its argument, so a listener can tell which
			// service dropped.
			dispatchProblem(ServiceProblem.connectionLost(name));
			unbindOnce();
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
	    if (debug) Log.i(logTag, "Is connected : "+name);
			serviceInstance = IPrironoService.Stub.asInterface(service);
			try {
        // The service may answer through portCb at once if it already knows its port, or later
        // when its client reports one.
        serviceInstance.startPrironoClient(portCb, errorCb);
      } catch (RemoteException e) {
        dispatchProblem(ServiceProblem.connectionLost(name));
        unbindOnce();
      }
		}
	};

	private ISetPortCallback.Stub portCb = new ISetPortCallback.Stub() {
		@Override public void setPort(int port) throws RemoteException {
			// This runs on a binder thread. It relies on os having been set in
			// launchPrironoPlugin before binding.
			os.setPort(port);
		}
	};

	private IErrorCallback.Stub errorCb = new IErrorCallback.Stub() {
		@Override public void didShutdown() throws RemoteException {
		}
	};

	@Override public void launchPrironoPlugin(PrironoSystem os) {
		this.os = os;
		Intent mServiceIntent = new Intent(ctx, StreamService.class);
    try {
      ctx.startService(mServiceIntent);
      // A false result from bindService means the service could not be bound; it is reported as a
      // bind problem.
      boolean s = ctx.bindService(mServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
      synchronized (this) { bound = true; }
      if (!s) dispatchProblem(ServiceProblem.bindError());
    } catch (SecurityException e) {
      dispatchProblem(ServiceProblem.bindError());
    }
	}

	/**
	 * The check and the clear happen under one lock, so the disconnect path and the close Runnable
	 * cannot both call unbindService.
	 */
	private synchronized void unbindOnce() {
		if (!bound) return;
		bound = false;
		ctx.unbindService(serviceConnection);
	}

	private void dispatchProblem(Problem p) {
    // With no listener, problems are dropped without notice.
    if (problemListener != null) problemListener.problemOccured(p);
  }
  /**
   * The returned Runnable becomes the close action of the system built in PrironoSystemCreator.
   */
  public Runnable arClosePrironoService() {
		return new Runnable() { @Override public void run() {
			Log.i(logTag, "Unbinding Prirono service" );
			unbindOnce();
		}};
	}

}
