/*
 * Holds one device's MAC, the state a server reports, and three independent flags for the routes
 * by which it is online. A new instance has an empty MAC, state -1 and all flags false.
 */
package data;

/**
 * 设备信息：Mac地址、远程状态，以及局域网、远程、串口三种在线方式
 */
public class DeviceInfoCache {

	private String mac = "";
	/**
	 * Stays -1 until set; CloudTest's bind list shows -1, while a state query gives 0 or 1.
	 */
	private int state = -1;
	private boolean LAN_ONLIN = false;
	private boolean WAN_ONLIN = false;
	private boolean SERIAL_PORT = false;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isLAN_ONLIN() {
		return LAN_ONLIN;
	}

	public void setLAN_ONLIN(boolean lAN_ONLIN) {
		LAN_ONLIN = lAN_ONLIN;
	}

	public boolean isWAN_ONLIN() {
		return WAN_ONLIN;
	}

	public void setWAN_ONLIN(boolean wAN_ONLIN) {
		WAN_ONLIN = wAN_ONLIN;
	}

	public boolean isSERIAL_PORT() {
		return SERIAL_PORT;
	}

	public void setSERIAL_PORT(boolean sERIAL_PORT) {
		SERIAL_PORT = sERIAL_PORT;
	}
}
