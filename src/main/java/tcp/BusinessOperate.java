/*
 * Sends bytes to a device by the first online flag set: LAN through its MAC's socket, WAN or
 * serial through the device list view; otherwise nothing is sent.
 */
package tcp;

import data.DeviceInfoCache;

import view.DeviceListView;

/**
 * 业务类  控制接口用此类发送信息
 * 
 */
public class BusinessOperate {
	/**
	 * 用于接口的信息发送
	 * @param nowDevice
	 * @param sendBytes
	 */
	public void sendCommmand(final DeviceInfoCache nowDevice, final byte[] sendBytes){

		// Each call starts a new thread, so callers never block and separate sends have no fixed
		// order.
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (nowDevice.isLAN_ONLIN()) {
					if (SocketThreadManager.sharedInstance().socketMap.get(nowDevice.getMac()) != null) {
						SocketThreadManager.sharedInstance().socketMap.get(nowDevice.getMac()).sendHexText(sendBytes);
					}
				} else if (nowDevice.isWAN_ONLIN()) {

					DeviceListView.getSelf().SendData(nowDevice.getMac(), sendBytes);
				} else if (nowDevice.isSERIAL_PORT()) {

					DeviceListView.getSelf().SendDataBySerial(sendBytes);
				}
			}
		}).start();
	}
	
}
