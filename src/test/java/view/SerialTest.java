/*
 * Opens one end of a socat pseudo-terminal pair as the serial port once for the whole class, then
 * reads the other end as if it were the device. The first test checks that a set command sent
 * through BusinessOperate to a device flagged as serial arrives unchanged. The second test checks
 * that opening fails with exception text taken from the bundle. Both tests rely on the port opened
 * in setup staying open until socat is stopped.
 */
package view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import data.DeviceInfoCache;

import helper.BaseVolume;
import helper.CreateCMDHelper;
import helper.StubProcess;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import serialException.NoSuchPort;
import serialException.PortInUse;
import tcp.BusinessOperate;

/** The serial port errors and sending frames over a serial port, on a socat pty pair. */
public class SerialTest {

	private static final ResourceBundle rs = ResourceBundle.getBundle("serialPort");
	private static StubProcess socat;
	private static String port, otherEnd;

	@BeforeClass
	public static void openPortOnPtyPair() throws Exception {
		File dir = Files.createTempDirectory("pty").toFile();
		port = dir + "/ttyPTY0";
		otherEnd = dir + "/ttyPTY1";
		socat = new StubProcess("socat", "-d", "-d", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + otherEnd);
		// The pty links may not exist until socat reports its transfer loop, so the port is opened
		// only after this message.
		socat.await("starting data transfer loop", 10);
		// Names the pty link for RXTX, which otherwise looks only at its usual device names; it
		// must be set before openPort.
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		DeviceListView.getSelf().openPort(port, 9600, rs);
	}

	@AfterClass
	public static void stopSocat() throws Exception {
		socat.stop();
	}

	@Test
	public void commandToSerialDeviceArrivesAtTheOtherEnd() throws Exception {
		DeviceInfoCache device = new DeviceInfoCache();
		device.setMac("999999999999");
		device.setSERIAL_PORT(true);
		byte[] frame = BaseVolume.hexStringToBytes(CreateCMDHelper.getCMDBySet("0102", "03", "1234"));
		try (DataInputStream in = new DataInputStream(new FileInputStream(otherEnd))) {
			new BusinessOperate().sendCommmand(device, frame);
			byte[] received = new byte[frame.length];
			// readFully blocks until frame.length bytes arrive, so a frame that is cut short hangs
			// the test instead of failing it.
			in.readFully(received);
			assertArrayEquals(frame, received);
		}
	}

	@Test
	public void openingFailuresCarryTheBundleText() throws Exception {
		try {
			DeviceListView.getSelf().openPort(port + "-missing", 9600, rs);
			fail("a missing port opened");
		} catch (NoSuchPort e) {
			assertEquals(rs.getString("chuankou_bupipei"), e.toString());
		}
		try {
			// The path is the same one setup already opened, so this second open must throw
			// PortInUse.
			DeviceListView.getSelf().openPort(port, 9600, rs);
			fail("a port opened twice");
		} catch (PortInUse e) {
			assertEquals(rs.getString("chuankou_dk_zhanyong"), e.toString());
		}
	}
}
