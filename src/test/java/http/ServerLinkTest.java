/*
 * Checks the cloud link under failure. One test kills its own server after a login, times the
 * retries, checks that Netty's thread count stays the same, and watches the client log in again by
 * itself once the server is back. Another makes calls with no server running and reads the failure
 * codes. The third opens a loopback socket on port 9999, drives ConnectServerState directly, and
 * writes one frame in two pieces.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import helper.BaseVolume;
import helper.StubProcess;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Losing the server and reconnecting, the calls that find no server answering, and frames that arrive in pieces. */
public class ServerLinkTest {

	@Test
	public void lostServerIsRetriedEveryFiveSecondsUntilStopped() throws Exception {
		StubProcess server = StubProcess.java("CloudServer", "1");
		Recorder recorder = new Recorder();
		ConnectServerManage manage = CloudTest.login("ivan", recorder);
		// Counted while connected, before the server is lost.
		int ioThreads = ioThreads();
		server.stop();
		long lost = System.currentTimeMillis();
		recorder.await("createWanConnectError", 30);
		long waited = System.currentTimeMillis() - lost;
		// The retries must end between 15 and 25 s after the loss.
		assertTrue("three tries, 5 s apart, took " + waited + " ms", waited >= 15000 && waited < 25000);
		// An unchanged count means the retries reuse Netty's existing threads.
		assertEquals("the tries run on the same I/O threads", ioThreads, ioThreads());
		server = StubProcess.java("CloudServer", "1");
		// The server sees this user log in again without the test calling startLogin.
		server.await("login ivan", 10);
		recorder.await("login 1", 5);
		manage.StopServerConnect();
		// Stopping closes the connection, which the server logs as "closed".
		server.await("closed ivan", 5);
		server.stop();
	}

	/** Netty's boss and worker threads. */
	private static int ioThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Netty 3 names its NIO threads starting with "New I/O".
			count += thread.getName().startsWith("New I/O") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void callsWithoutServerReportFailure() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = new ConnectServerManage(recorder);
		manage.startRegister("judy", "pwd");
		// Register and login report 2 with the same message when no server answers.
		assertEquals("register 2 HTTP，调用接口异常！", recorder.await("register", 5));
		manage.startLogin("judy", "pwd");
		assertEquals("login 2 HTTP，调用接口异常！", recorder.await("login", 5));
		manage.setSubDevice("888888888888");
		// Binding reports -2 and -999 here, unlike the 2 and 101 that a refused token gives in
		// CloudTest.
		assertEquals("setSubDevice -2 -999 888888888888", recorder.await("setSubDevice", 5));
	}

	@Test
	public void frameIsReadAfterNoiseAndFromPieces() throws Exception {
		// Bound only to loopback, with a backlog of 1; accept below waits for the connection that
		// startConnectServer opens.
		try (ServerSocket link = new ServerSocket(9999, 1, InetAddress.getByName("127.0.0.1"))) {
			Recorder recorder = new Recorder();
			ConnectServerState state = new ConnectServerState(recorder, null);
			state.startConnectServer("kate");
			try (Socket s = link.accept()) {
				// a type-6 frame of 20 bytes: head, type, length, two zero bytes, MAC, status, check
				byte[] frame = BaseVolume.hexStringToBytes("0000", BaseVolume.toHexString("gicisky"), "06", "0014", "0000", "ABCDEF012345", "01", "00");
				OutputStream out = s.getOutputStream();
				// The 11 bytes are two zero bytes, the seven text bytes, type 06 and the first
				// byte of the length, so the length field is split across the two pieces.
				out.write(frame, 0, 11);
				out.flush();
				// The pause makes it likely that the two pieces arrive as separate reads.
				Thread.sleep(300);
				out.write(frame, 11, frame.length - 11);
				out.flush();
				// The MAC and the status byte 01 come through as a state change.
				assertEquals("onDeviceStateChange ABCDEF012345 1", recorder.await("onDeviceStateChange", 5));
			}
			state.stopConnectServer();
		}
	}
}
