package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import helper.StubProcess;

import java.util.Arrays;

import org.junit.Test;

/** The machine serials, through the stand-ins of stubs/ on the PATH, and ASCII text. */
public class MachineAndTextTest {

	/** The second line that the command prints. */
	private static String secondLine(String... command) throws Exception {
		StubProcess process = new StubProcess(command);
		process.await("", 5);
		return process.await("", 5).trim();
	}

	@Test
	public void machineSerialsAreThisMachinesValues() throws Exception {
		String cpu = secondLine("wmic", "cpu", "get", "ProcessorId");
		assertTrue(!cpu.isEmpty());
		assertEquals(cpu, ConnectServerManage.getCPU());
		String volume = ConnectServerManage.getHdSerialInfo();
		assertEquals("卷的序列号是 " + volume, secondLine("cmd", "/c", "dir", "c:"));
		// the same volume, whose serial cscript prints in decimal
		assertEquals(Long.parseLong(volume.replace("-", ""), 16), Long.parseLong(ConnectServerManage.getSerialNumber("C:")));
		assertEquals(Arrays.asList(secondLine("wmic", "diskdrive", "get", "serialnumber")), ConnectServerManage.getSerialNumberByWuLi());
	}

	@Test
	public void asciiCodesBothWays() {
		assertEquals("072069076076079", ConnectServerManage.stringToAscii("HELLO"));
		assertEquals("HELLO", ConnectServerManage.asciiToString("072069076076079"));
		assertEquals("hello, world", ConnectServerManage.asciiToString(ConnectServerManage.stringToAscii("hello, world")));
	}
}
