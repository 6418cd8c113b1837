package com.prirono.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.prirono.android.client.PrironoSystemCreator;

import prirono.osa.LiveOctoTimeListener;
import prirono.osa.Problem;
import prirono.osa.ProblemListener;
import prirono.osa.PrironoSystem;
import prirono.osa.StreamPlayer;
import prirono.osa.UrlListener;

/** The service installs and starts the PrironoClient stand-in; the client API plays through it. */
@RunWith(RobolectricTestRunner.class)
public class StreamServiceTest {

	public interface Check {
		boolean done();
	}

	/** Runs the main looper until the check holds (the client runs in its own process). */
	public static void waitFor(Check check) throws InterruptedException {
		for (int i = 0; i < 1200 && !check.done(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(check.done());
	}

	public static IBinder startService(Application app) {
		return bind(app, createService(app));
	}

	static StreamService createService(Application app) {
		// OctoInstaller joins the asset parts and unzips them; Robolectric's FileUtils.setPermissions
		// leaves file modes as they are, so the host makes the client executable, as Android's does.
		assertTrue(OctoInstaller.installFromAssets(app));
		assertTrue(new File(app.getFilesDir(), "prirono/PrironoClient").setExecutable(true));
		return Robolectric.buildService(StreamService.class).create().get();
	}

	static IBinder bind(Application app, StreamService service) {
		IBinder binder = service.onBind(new Intent(app, StreamService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamService.class), binder);
		return binder;
	}

	@Test
	public void createdServiceInstallsTheClientAndReportsItsPort() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IBinder binder = startService(app);
		assertTrue(new File(app.getFilesDir(), "prirono/prironoclient.jar").isFile());

		final AtomicInteger port = new AtomicInteger();
		IPrironoService.Stub.asInterface(binder).startPrironoClient(new ISetPortCallback.Stub() {
			@Override
			public void setPort(int p) {
				port.set(p);
			}
		}, new IErrorCallback.Stub() {
			@Override
			public void didShutdown() {
			}
		});
		waitFor(new Check() {
			public boolean done() {
				return port.get() > 0;
			}
		});
	}

	@Test
	public void playStreamGivesTheClientsUrlAndARefusedStreamAProblem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startService(app);
		// As on Android, an unbind does not call onServiceDisconnected.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		final AtomicReference<Problem> problem = new AtomicReference<Problem>();
		ProblemListener problems = new ProblemListener() {
			public void problemOccured(Problem p) {
				problem.set(p);
			}
		};
		PrironoSystem os = PrironoSystemCreator.get(app, null);
		os.open();
		final AtomicReference<String> url = new AtomicReference<String>();
		StreamPlayer player = os.playStream("prirono://live/tv/slo1", null, true);
		player.setUrlListener(new UrlListener() {
			public void gotUrl(String u) {
				url.set(u);
			}
		});
		player.setProblemListener(problems);
		player.playLive();
		waitFor(new Check() {
			public boolean done() {
				return url.get() != null;
			}
		});
		assertTrue(url.get(), url.get().matches("http://127\\.0\\.0\\.1:\\d+/live/tv/slo1"));

		StreamPlayer refused = os.playStream("prirono://vod/film/x", null, true);
		refused.setProblemListener(problems);
		refused.playLive();
		waitFor(new Check() {
			public boolean done() {
				return problem.get() != null;
			}
		});

		final AtomicInteger closed = new AtomicInteger();
		Runnable onClosed = new Runnable() {
			public void run() {
				closed.incrementAndGet();
			}
		};
		os.close(onClosed);
		waitFor(new Check() {
			public boolean done() {
				return closed.get() == 1;
			}
		});
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		// The TV players close their system in onPause and again in onDestroy: the service is unbound once.
		os.close(onClosed);
		waitFor(new Check() {
			public boolean done() {
				return closed.get() == 2;
			}
		});
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	/** The running processes that this test JVM started and that were not running before. */
	static Set<Long> startedSince(Set<Long> before) {
		Set<Long> now = ProcessHandle.current().children().map(ProcessHandle::pid).collect(Collectors.toSet());
		now.removeAll(before);
		return now;
	}

	@Test
	public void anEndedClientProcessIsStartedAgainUntilTheServiceIsDestroyed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final Set<Long> before = startedSince(Collections.<Long>emptySet());
		StreamService service = createService(app);
		IBinder binder = bind(app, service);
		final List<Integer> ports = new CopyOnWriteArrayList<Integer>();
		IPrironoService.Stub.asInterface(binder).startPrironoClient(new ISetPortCallback.Stub() {
			@Override
			public void setPort(int p) {
				ports.add(p);
			}
		}, new IErrorCallback.Stub() {
			@Override
			public void didShutdown() {
			}
		});
		PrironoSystem os = PrironoSystemCreator.get(app, null);
		os.open();
		waitFor(new Check() {
			public boolean done() {
				return ports.size() == 1 && startedSince(before).size() == 1;
			}
		});
		// Ends the first client process, then the one started in its place.
		for (int round = 2; round <= 3; round++) {
			final long ended = startedSince(before).iterator().next();
			final int portCount = round;
			ProcessHandle.of(ended).get().destroy();
			waitFor(new Check() {
				public boolean done() {
					Set<Long> started = startedSince(before);
					return ports.size() == portCount && started.size() == 1 && !started.contains(ended);
				}
			});
		}

		final AtomicReference<String> url = new AtomicReference<String>();
		StreamPlayer player = os.playStream("prirono://live/tv/slo3", null, true);
		player.setUrlListener(new UrlListener() {
			public void gotUrl(String u) {
				url.set(u);
			}
		});
		player.playLive();
		waitFor(new Check() {
			public boolean done() {
				return url.get() != null;
			}
		});

		service.onDestroy();
		waitFor(new Check() {
			public boolean done() {
				return startedSince(before).isEmpty();
			}
		});
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(Collections.emptySet(), startedSince(before));
		assertEquals(3, ports.size());
	}

	@Test
	public void aLiveTimeRequestGetsTheClockOfThePlayingStream() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startService(app);
		PrironoSystem os = PrironoSystemCreator.get(app, null);
		os.open();
		final AtomicReference<String> url = new AtomicReference<String>();
		long started = System.currentTimeMillis();
		StreamPlayer player = os.playStream("prirono://live/tv/slo2", null, true);
		player.setUrlListener(new UrlListener() {
			public void gotUrl(String u) {
				url.set(u);
			}
		});
		player.playTimePosition(90);
		waitFor(new Check() {
			public boolean done() {
				return url.get() != null;
			}
		});

		final List<long[]> times = new CopyOnWriteArrayList<long[]>();
		LiveOctoTimeListener listener = new LiveOctoTimeListener() {
			public void gotOctoTime(long wallclock, long lastframe, long current, long maxlive) {
				times.add(new long[] {wallclock, lastframe, current, maxlive});
			}
		};
		player.requestLiveOctoTime(listener);
		waitFor(new Check() {
			public boolean done() {
				return times.size() == 1;
			}
		});
		Thread.sleep(20);
		player.requestLiveOctoTime(listener);
		waitFor(new Check() {
			public boolean done() {
				return times.size() == 2;
			}
		});
		long[] first = times.get(0), later = times.get(1);
		// The stand-in runs on this machine's clock; the stream started after the play request.
		assertTrue(first[0] >= started && later[0] <= System.currentTimeMillis());
		assertTrue(first[1] <= first[0] - started);
		assertTrue(0 <= first[2] && first[2] <= first[1] && first[1] <= first[3]);
		assertTrue(later[0] > first[0] && later[1] > first[1]);
	}
}
