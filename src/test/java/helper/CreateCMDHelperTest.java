package helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The three command frames and their check. */
public class CreateCMDHelperTest {

	@Test
	public void framesCarryTypeLengthAndSumCheck() {
		// check: 01+08+05+01+02+03+12+34 = 0x5A; with type A0 or 0A in place of 05
		assertEquals("AC0108050102031234" + "5A", CreateCMDHelper.getCMDByQuery("0102", "03", "1234"));
		assertEquals("AC0108A00102031234" + "F5", CreateCMDHelper.getCMDBySet("0102", "03", "1234"));
		assertEquals("AC01080A0102031234" + "5F", CreateCMDHelper.getCMDBySetSave("0102", "03", "1234"));
		assertEquals("5A", NetworkUtilsUDP.SumCheck("010805010203" + "1234"));
	}
}
