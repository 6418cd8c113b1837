package prirono.osa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.prirono.android.client.ServiceProblem;

/** The client API's handshake: a client that denies the connection reaches the ProblemListener. */
public class SocketConnectionTest {

	@Test
	public void deniedConnectionReachesTheProblemListenerWithItsDetails() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final AtomicReference<String> asked = new AtomicReference<String>();
		Thread client = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					StringBuilder message = new StringBuilder();
					for (int b; (b = in.read()) > 0;) {
						message.append((char) b);
					}
					asked.set(message.toString());
					OutputStream out = s.getOutputStream();
					out.write("<prirono-deny><problem debug=\"full\"><pitem problemid=\"toomany\"/></problem></prirono-deny>\0"
							.getBytes(StandardCharsets.UTF_8));
					out.flush();
					in.read();
				} catch (Exception e) {
					// the connection ends with the test
				}
			}
		};
		client.start();

		final AtomicReference<Problem> problem = new AtomicReference<Problem>();
		final CountDownLatch reported = new CountDownLatch(1);
		PrironoSystem os = PrironoCreator.get(new PrironoLauncher() {
			public void launchPrironoPlugin(PrironoSystem system) {
			}
		});
		os.setProblemListener(new ProblemListener() {
			public void problemOccured(Problem p) {
				problem.set(p);
				reported.countDown();
			}
		});
		os.open();
		os.setPort(server.getLocalPort());
		assertTrue(reported.await(10, TimeUnit.SECONDS));
		assertTrue(asked.get(), asked.get().startsWith("<prirono-connect"));
		assertTrue(problem.get().hasProblemId("toomany"));
		server.close();
	}

	@Test
	public void serviceProblemAnswersToItsIdAndToService() {
		Problem bind = ServiceProblem.bindError();
		assertTrue(bind.hasProblemId("bind"));
		assertTrue(bind.hasProblemId("service"));
		assertEquals(0, bind.numArguments("bind"));
		assertEquals("service, shutdown", ServiceProblem.octoClientShutdown().toString());
	}
}
