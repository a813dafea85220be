package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import helper.StubProcess;

import org.junit.Test;

/** Job 10, and the calls that find no server answering. */
public class ServerLossTest {

	@Test
	public void lostServerIsRetriedEveryFiveSecondsUntilStopped() throws Exception {
		StubProcess server = StubProcess.java("CloudServer", "1");
		Recorder recorder = new Recorder();
		ConnectServerManage manage = CloudJobsTest.login("ivan", recorder);
		server.stop();
		long lost = System.currentTimeMillis();
		recorder.await("createWanConnectError", 30);
		long waited = System.currentTimeMillis() - lost;
		assertTrue("three tries, 5 s apart, took " + waited + " ms", waited >= 15000 && waited < 25000);
		server = StubProcess.java("CloudServer", "1");
		server.await("login ivan", 10);
		recorder.await("login 1", 5);
		manage.StopServerConnect();
		server.await("closed ivan", 5);
		server.stop();
	}

	@Test
	public void callsWithoutServerReportFailure() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = new ConnectServerManage(recorder);
		manage.startRegister("judy", "pwd");
		assertEquals("register 2 HTTP，调用接口异常！", recorder.await("register", 5));
		manage.startLogin("judy", "pwd");
		assertEquals("login 2 HTTP，调用接口异常！", recorder.await("login", 5));
		manage.setSubDevice("888888888888");
		assertEquals("setSubDevice -2 -999 888888888888", recorder.await("setSubDevice", 5));
	}
}
