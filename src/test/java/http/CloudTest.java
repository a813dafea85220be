/*
 * Starts one cloud server process for the whole class. Each test makes its own Recorder and
 * ConnectServerManage, then checks the listener lines through recorder.await and the server's
 * output through server.await. The server keeps users and bindings between tests, so each test
 * uses its own user name, and most tests stop their connection at the end.
 */
package http;

import static org.junit.Assert.assertEquals;

import data.DeviceInfoCache;

import helper.BaseVolume;
import helper.CreateCMDHelper;
import helper.StubProcess;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tcp.BusinessOperate;
import view.DeviceListView;

/** The account, device and message calls, and sending frames through the server, against the stand-in cloud server. */
public class CloudTest {

	private static StubProcess server;

	@BeforeClass
	public static void startServer() throws Exception {
		// StubProcess.java blocks until the process prints "ready", for up to 30 s.
		server = StubProcess.java("CloudServer", "1");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** A registered user, logged in, with the server's login reply received. */
	static ConnectServerManage login(String user, Recorder recorder) throws Exception {
		ConnectServerManage manage = new ConnectServerManage(recorder);
		// Registering first lets login work on a fresh server. A repeated registration also counts
		// as success, so this helper can reuse a user name.
		manage.startRegister(user, "pwd");
		manage.startLogin(user, "pwd");
		// Matches the line "login 1 …", so the helper returns only after a successful reply.
		recorder.await("login 1", 10);
		return manage;
	}

	@Test
	public void registerCountsAnExistingUserAsSuccess() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = new ConnectServerManage(recorder);
		manage.startRegister("reg", "pwd");
		// Both registrations report 1; only the message tells a new user from an existing one.
		assertEquals("register 1 registered", recorder.await("register", 5));
		manage.startRegister("reg", "other");
		assertEquals("register 1 user exists", recorder.await("register", 5));
	}

	@Test
	public void loginGetsTheReplyAndSendsHeartbeats() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = login("alice", recorder);
		// The server logs a heartbeat from this user within 5 s of the login.
		server.await("heartbeat alice", 5);
		manage.StopServerConnect();
		manage.startLogin("alice", "wrong");
		// A failed login reports 2 with the server's message.
		assertEquals("login 2 wrong user or password", recorder.await("login", 5));
	}

	@Test
	public void bindCountsAlreadyBoundAsSuccessAndReportsOtherCodes() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = login("bob", recorder);
		manage.setSubDevice("A1B2C3D4E5F6");
		assertEquals("setSubDevice 1 0 A1B2C3D4E5F6", recorder.await("setSubDevice", 5));
		manage.setSubDevice("A1B2C3D4E5F6");
		// Binding an already bound device gives the same line, code 0, as the first bind.
		assertEquals("setSubDevice 1 0 A1B2C3D4E5F6", recorder.await("setSubDevice", 5));
		manage.StopServerConnect();
		// without a login there is no token, which the server refuses with 101
		new ConnectServerManage(recorder).setSubDevice("A1B2C3D4E5F6");
		assertEquals("setSubDevice 2 101 A1B2C3D4E5F6", recorder.await("setSubDevice", 5));
	}

	@Test
	public void boundDevicesAreListed() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = login("carol", recorder);
		manage.setSubDevice("111111111111");
		manage.setSubDevice("222222222222");
		manage.getBindDeviceList();
		// Devices are listed in the order they were bound, each with state -1, the value a new
		// DeviceInfoCache starts with.
		assertEquals("getBindDeviceList 1 111111111111:-1 222222222222:-1", recorder.await("getBindDeviceList", 5));
		manage.StopServerConnect();
	}

	@Test
	public void unbindTellsWhetherTheDeviceWasBound() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = login("dave", recorder);
		manage.setSubDevice("333333333333");
		manage.unBindDevice("333333333333");
		assertEquals("unBindDevice 1 333333333333", recorder.await("unBindDevice", 5));
		manage.unBindDevice("333333333333");
		// The second unbind reports 2, because the first one removed the binding.
		assertEquals("unBindDevice 2 333333333333", recorder.await("unBindDevice", 5));
		manage.StopServerConnect();
	}

	@Test
	public void deviceStatesComeFromTheServer() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = login("erin", recorder);
		// server.send writes a line to the stub's input. Waiting for "kept state" makes sure the
		// server has stored the state before the query is sent.
		server.send("state 444444444444 1");
		server.await("kept state", 5);
		ArrayList<DeviceInfoCache> devices = new ArrayList<DeviceInfoCache>();
		for (String mac : Arrays.asList("444444444444", "555555555555")) {
			DeviceInfoCache device = new DeviceInfoCache();
			device.setMac(mac);
			devices.add(device);
		}
		manage.doQueryDeviceState(devices);
		// The second device had no state sent and reports 0, not its starting -1, so both values
		// come from the server's reply.
		assertEquals("queryDeviceState 1 444444444444:1 555555555555:0", recorder.await("queryDeviceState", 5));
		manage.StopServerConnect();
	}

	@Test
	public void pushedMessageIsFetchedAndReachesTheListener() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = login("frank", recorder);
		server.send("msg frank Alarm door open");
		// The listener gets the title and text joined by a full-width colon.
		assertEquals("msgInfo 1 Alarm：door open", recorder.await("msgInfo", 5));
		manage.StopServerConnect();
	}

	@Test
	public void pushedStateChangeReachesTheListener() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = login("gina", recorder);
		manage.setSubDevice("666666666666");
		// The state is pushed only after the bind is confirmed, so the device belongs to this user
		// when the state arrives.
		recorder.await("setSubDevice 1", 5);
		server.send("state 666666666666 1");
		assertEquals("onDeviceStateChange 666666666666 1", recorder.await("onDeviceStateChange", 5));
		manage.StopServerConnect();
	}

	@Test
	public void commandToWanDeviceGoesThroughTheServerAndItsAnswerComesBack() throws Exception {
		Recorder recorder = new Recorder();
		ConnectServerManage manage = login("hank", recorder);
		// DeviceListView is a singleton, so the manager set here is the one SendData uses from now
		// on.
		DeviceListView.getSelf().setServerManage(manage);
		DeviceInfoCache device = new DeviceInfoCache();
		device.setMac("777777777777");
		device.setWAN_ONLIN(true);
		String frame = CreateCMDHelper.getCMDByQuery("0102", "03", "1234");
		new BusinessOperate().sendCommmand(device, BaseVolume.hexStringToBytes(frame));
		// The server logs "data", then the MAC and the frame with no space between them.
		assertEquals("data 777777777777" + frame, server.await("data", 5));
		// The server echoes the frame back, and it reaches onMessageReceived.
		assertEquals("onMessageReceived 777777777777 " + frame, recorder.await("onMessageReceived", 5));
		manage.StopServerConnect();
	}
}
