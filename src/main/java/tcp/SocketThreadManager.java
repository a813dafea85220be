/*
 * A lazily created singleton that maps each MAC to one TCPClient. createSocket stores the client
 * before connecting it on a new thread, so lookups find it while it is still connecting. TCPClient
 * removes its own entry when its channel reports an exception.
 */
package tcp;

import helper.BaseVolume;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理局域网内各设备的TCP连接，以Mac地址为键
 */
public class SocketThreadManager {

	private static SocketThreadManager socketThreadManager = null;

	public ConcurrentHashMap<String, TCPClient> socketMap = new ConcurrentHashMap<String, TCPClient>();

	public static synchronized SocketThreadManager sharedInstance() {
		if (socketThreadManager == null) {
			socketThreadManager = new SocketThreadManager();
		}
		return socketThreadManager;
	}

	public TCPClient getTCPClient(String strMac) {
		return socketMap.get(strMac);
	}

	/**
	 * 在新线程里连接设备，连接成功后回调onConnected
	 */
	public void createSocket(String strMac, String strIP, int iPort, TCPClient.LANStateListener listener) {
		final TCPClient client = new TCPClient(strMac, strIP, iPort, listener);
		socketMap.put(strMac, client);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					client.connect();
				} catch (Exception e) {
					// A failed connect is only logged; the listener hears nothing from this path,
					// and the map entry stays.
					BaseVolume.showLog("局域网，连接失败：" + e.toString());
				}
			}
		}).start();
	}
}
