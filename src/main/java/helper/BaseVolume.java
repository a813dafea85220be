/*
 * Static helpers: console logging, the host's non-loopback IPv4 addresses and the .255 addresses
 * derived from them, resource text lookup, hex and byte conversions, and a one-byte additive
 * checksum used by the frame builders.
 */
package helper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * 公共的日志、地址和十六进制工具
 */
public class BaseVolume {

	public static void showLog(String strLog) {
		System.out.println(strLog);
	}

	/**
	 * 本机的IPv4地址，回环地址除外
	 */
	public static List<String> getLocalIPList() {
		List<String> ipList = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						ipList.add(addr.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ipList;
	}

	/**
	 * 本机每个IPv4地址的广播地址（x.x.x.255）
	 */
    public static ArrayList<String> getUdpServiceIPList(){
    	ArrayList<String> sendList = new ArrayList<String>();
    	List<String> localList = BaseVolume.getLocalIPList();  	
    	for(String strL:localList){
    		if (strL == null) {
                strL = "255.255.255.255";
            }
    		if (strL != null) {
                int iLoc = strL.lastIndexOf(".");
                strL = strL.substring(0, iLoc);
                strL += ".255";
            }
    		sendList.add(strL);
    	}
    	return sendList;
    }

	public static String getTextByKey(String strKey, ResourceBundle rs) {
		return rs.getString(strKey);
	}

	/**
	 * 字节数组转为小写的十六进制字符串
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			// Masking keeps negative bytes to two digits: (byte)0xAC prints "ac", not "ffffffac".
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 各段十六进制字符串连在一起，转为字节数组
	 */
	public static byte[] hexStringToBytes(String... hexParts) {
		StringBuilder sb = new StringBuilder();
		for (String part : hexParts) {
			sb.append(part);
		}
		String hex = sb.toString();
		// With an odd total length the last digit is dropped: "ABC" gives the single byte 0xAB. A
		// non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		// Throws IndexOutOfBoundsException if begin + count goes past the end of src.
		System.arraycopy(src, begin, bs, 0, count);
		return bs;
	}

	/**
	 * 文本各字节的十六进制
	 */
	public static String toHexString(String s) {
		// getBytes uses the platform's default charset, so non-ASCII text can give different bytes
		// on different platforms.
		return bytesToHexString(s.getBytes());
	}

	/**
	 * 校验和：各字节相加取低8位，两位十六进制
	 */
	public static String getCheck(byte[] bytes) {
		int sum = 0;
		for (byte b : bytes) {
			sum += b & 0xFF;
		}
		// For example, 01+08+05+01+02+03+12+34 = 0x5A gives "5A"; 0xFF+0x02 = 0x101 keeps only
		// "01".
		return String.format("%02X", sum & 0xFF);
	}

	/**
	 * 字节数组转为大写的十六进制字符串
	 */
	public static String getHexBinString(byte[] bytes) {
		return bytesToHexString(bytes).toUpperCase();
	}
}
