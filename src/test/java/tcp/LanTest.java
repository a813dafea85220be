package tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.DeviceInfoCache;

import helper.BaseVolume;
import helper.CreateCMDHelper;
import helper.FindDeviceMacIp08K;
import helper.StubProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Discovery, finding listed devices and sending them frames on the LAN, against the stand-in module, inside stubs/netns. */
public class LanTest {

	private static StubProcess module;
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startModule() throws Exception {
		// the probes go to every local broadcast address: only the namespace's own may be there
		assertEquals("run the tests through stubs/netns", Arrays.asList("10.9.8.1"), BaseVolume.getLocalIPList());
		// The module is given its MAC with colons and its IP.
		module = StubProcess.java("Module", "AA:BB:CC:DD:EE:FF", "10.9.8.1");
	}

	@AfterClass
	public static void stopModule() throws Exception {
		module.stop();
	}

	/** The next call that holds the text: a found device may be reported more than once. */
	private String next(String text) throws InterruptedException {
		// Each wait lasts up to 10 s; lines skipped while waiting are discarded.
		return StubProcess.next(calls, text, 10);
	}

	private final FindDeviceMacIp08K.UDPScanListener scanListener = new FindDeviceMacIp08K.UDPScanListener() {
		// The UDP address report is ignored; only found devices are recorded.
		public void onGetUDPIP(String udpIP) {
		}

		public void onScanDeviceListener(String mac, String ip, String dataByHLK) {
			// Recorded as MAC, IP and the module's reply text, separated by spaces.
			calls.add(mac + " " + ip + " " + dataByHLK);
		}
	};

	private final TCPClient.LANStateListener lanListener = new TCPClient.LANStateListener() {
		public void onConnected(String strMac, String strIP, String strPort) {
			calls.add("connected " + strMac + " " + strIP + " " + strPort);
		}

		public void onDisConnected(String strMac) {
			calls.add("disconnected " + strMac);
		}
	};

	@Test
	public void probesFindTheModule() throws Exception {
		new FindDeviceMacIp08K(scanListener).startFindCommand();
		// The MAC is reported in capitals without colons, followed by the IP and the reply text as
		// sent.
		assertEquals("AABBCCDDEEFF 10.9.8.1 HLK-RM08K(AA:BB:CC:DD:EE:FF,10.9.8.1)", next("AABBCCDDEEFF"));
		// The module's own log confirms that the probe arrived from 10.9.8.1.
		module.await("udp hlk2 from 10.9.8.1", 5);
		// A probe sent to one address gives the same report as the broadcast.
		new FindDeviceMacIp08K(scanListener).startFindCommandByIP("10.9.8.1");
		assertEquals("AABBCCDDEEFF 10.9.8.1 HLK-RM08K(AA:BB:CC:DD:EE:FF,10.9.8.1)", next("AABBCCDDEEFF"));
	}

	@Test
	public void oneUdpCommandReachesTheModule() throws Exception {
		// The AT text goes to the broadcast address, and the module logs it.
		new FindDeviceMacIp08K(scanListener).M30Brocast("10.9.8.255", "AT+VER=?");
		module.await("udp AT+VER=? from 10.9.8.1", 5);
	}

	@Test
	public void listedDevicesAreConnectedOrReportedMissing() throws Exception {
		ArrayList<DeviceInfoCache> devices = new ArrayList<DeviceInfoCache>();
		// the module answers with its MAC in capitals: a listed device keeps its own
		for (String mac : Arrays.asList("aabbccddeeff", "112233445566")) {
			DeviceInfoCache device = new DeviceInfoCache();
			device.setMac(mac);
			devices.add(device);
		}
		long start = System.currentTimeMillis();
		ScanDeviceUDP.sharedInstance().addDeviceBufferFromList(devices, lanListener);
		// The connect carries the listed lowercase MAC, the module's IP and port 8080 as text.
		assertEquals("connected aabbccddeeff 10.9.8.1 8080", next("connected"));
		// The device that nobody answers for is reported through onDisConnected.
		assertEquals("disconnected 112233445566", next("disconnected"));
		// A lower bound of 1950 ms leaves 50 ms slack under 2 s.
		assertTrue("each device has its own four probes, 500 ms apart", System.currentTimeMillis() - start >= 1950);
		Thread.sleep(1000);
		// contains sees only lines still in the queue, meaning those that arrived after the lines
		// already awaited.
		assertFalse("a found device is not reported missing", calls.contains("disconnected aabbccddeeff"));
	}

	@Test
	public void commandToLanDeviceArrivesAtTheModule() throws Exception {
		DeviceInfoCache device = new DeviceInfoCache();
		device.setMac("aabbccddeeff");
		ScanDeviceUDP.sharedInstance().addDeviceBufferFromList(new ArrayList<DeviceInfoCache>(Arrays.asList(device)), lanListener);
		assertEquals("connected aabbccddeeff 10.9.8.1 8080", next("connected"));
		// The LAN flag is set only after the connect, so the frame goes over the TCP link that is
		// now open.
		device.setLAN_ONLIN(true);
		String frame = CreateCMDHelper.getCMDBySetSave("0102", "03", "1234");
		new BusinessOperate().sendCommmand(device, BaseVolume.hexStringToBytes(frame));
		// The module logs "tcp " and the frame's hex, here AC01080A0102031234 plus check 5F.
		module.await("tcp " + frame, 5);
	}
}
