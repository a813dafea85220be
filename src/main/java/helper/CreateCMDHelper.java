/*
 * Builds hex-string command frames for a device: each method joins a fixed "AC" head, the fixed
 * "01", a length byte, a type code, the device ID, the command and the payload, then appends a
 * checksum from NetworkUtilsUDP.SumCheck. The three methods differ only in the type code ("05",
 * "A0" or "0A"). Every part is passed and joined as hex text.
 */
package helper;

public class CreateCMDHelper{

	public static String getCMDByQuery(String strDeviceID,String strCommand,String strInfo){
    	String strData = "AC";
    	String strValid = "01";
    	// The length counts strInfo in bytes, two hex characters each, plus 6; for example,
    	// strInfo "0102" gives 6 + 4 / 2 = 8, written as "08".
    	int iLength = 3 * 2 + strInfo.length() / 2;
    	String strLength = String.format("%02X", iLength);
    	String strType = "05";
    	// The checksum covers everything after the "AC" head, so "AC" is left out of the summed
    	// string.
    	String strCheck = NetworkUtilsUDP.SumCheck( strValid + strLength + strType + strDeviceID + strCommand + strInfo);
    	strData += strValid + strLength + strType + strDeviceID + strCommand + strInfo + strCheck; 
		return strData;
	}
	
	public static String getCMDBySet(String strDeviceID,String strCommand,String strInfo){
    	String strData = "AC";
    	String strValid = "01";
    	int iLength = 3 * 2 + strInfo.length() / 2;
    	String strLength = String.format("%02X", iLength);
    	String strType = "A0";
    	String strCheck = NetworkUtilsUDP.SumCheck( strValid + strLength + strType + strDeviceID + strCommand + strInfo);
    	strData += strValid + strLength + strType + strDeviceID + strCommand + strInfo + strCheck; 
    	return strData;
	}
	
	public static String getCMDBySetSave(String strDeviceID,String strCommand,String strInfo){
    	String strData = "AC";
    	String strValid = "01";
    	int iLength = 3 * 2 + strInfo.length() / 2;
    	String strLength = String.format("%02X", iLength);
    	String strType = "0A";
    	String strCheck = NetworkUtilsUDP.SumCheck( strValid + strLength + strType + strDeviceID + strCommand + strInfo);
    	strData += strValid + strLength + strType + strDeviceID + strCommand + strInfo + strCheck; 
    	return strData;
	}
    
}
