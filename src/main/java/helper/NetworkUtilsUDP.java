/*
 * Converts hex to bytes and returns BaseVolume.getCheck over them.
 */
package helper;

public class NetworkUtilsUDP {

	/**
	 * 十六进制字符串各字节的校验和，两位十六进制
	 */
	public static String SumCheck(String strHex) {
		return BaseVolume.getCheck(BaseVolume.hexStringToBytes(strHex));
	}
}
