/*
 * Looks for devices on the LAN over UDP and hands each match to SocketThreadManager.
 * addDeviceBufferFromList records each device by MAC and starts a MyRunnableByIP thread, which
 * sends a find command to each UDP service IP in turn, 500 ms apart. One scanListener receives the
 * replies for every device. On a MAC match it stops that device's scan and either opens a TCP
 * connection on port 8080 or reports the existing one. If a device's IP list runs out first,
 * stopConnect reports it as disconnected. deviceMap, runnableMap and tcpListener are shared by
 * callers, scan threads and reply callbacks.
 */
package tcp;

import data.DeviceInfoCache;

import helper.BaseVolume;
import helper.FindDeviceMacIp08K;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 扫描设备
 *
 */

public class ScanDeviceUDP {

	private static ScanDeviceUDP scanDeviceUDP = null;

	private TCPClient.LANStateListener tcpListener = null;

	private Map<String, DeviceInfoCache> deviceMap = new ConcurrentHashMap<String, DeviceInfoCache>();
	private Map<String, MyRunnableByIP> runnableMap = new ConcurrentHashMap<String, MyRunnableByIP>();
	
	/**
	 * 获得唯一对象
	 * @return
	 */
	public static ScanDeviceUDP sharedInstance(){
		
		// Created on the first call and reused afterwards.
		if (scanDeviceUDP == null) {
			scanDeviceUDP = new ScanDeviceUDP();
		}
		return scanDeviceUDP;
	}
	
	/**
	 * 添加设备列表
	 * @param deviceList
	 * @param tcpListener
	 */
	public void addDeviceBufferFromList(final ArrayList<DeviceInfoCache> deviceList, final TCPClient.LANStateListener tcpListener){
		
		ArrayList<String> udpList = BaseVolume.getUdpServiceIPList();

		// Each IP is repeated four times so each address gets several tries; for example, [A, B]
		// becomes A,A,A,A,B,B,B,B, eight sends over about 4 s.
		ArrayList<String> doubleUdpList = new ArrayList<String>();
		for (int i = 0; i < udpList.size(); i++) {
			String strIP = udpList.get(i);
			doubleUdpList.add(strIP);
			doubleUdpList.add(strIP);
			doubleUdpList.add(strIP);
			doubleUdpList.add(strIP);
		}

		
		for (DeviceInfoCache device : deviceList) {
			
			// One listener serves all devices, so the listener from the latest call gets every
			// later event; an empty list leaves it unchanged.
			this.tcpListener = tcpListener;
			deviceMap.put(device.getMac(), device);
			// Each runnable gets its own copy because it removes entries as it sends.
			MyRunnableByIP myRunnable = new MyRunnableByIP(device.getMac(), new ArrayList<String>(doubleUdpList));
			// Stops any earlier runnable for this MAC and replaces it with the new one.
			if (runnableMap.get(device.getMac()) != null) {
				runnableMap.get(device.getMac()).stopFind();
			}
			runnableMap.put(device.getMac(), myRunnable);
			new Thread(myRunnable).start();
		}
	}
	/**
	 * 停止连接
	 */
	private void stopConnect(String strMac){
		
		BaseVolume.showLog("局域网未找到，准备抛到上层去：" + strMac);
		// deviceMap still holds the device, so a reply arriving later can still connect it.
		tcpListener.onDisConnected(strMac);
		runnableMap.remove(strMac);
	}
	
	private FindDeviceMacIp08K.UDPScanListener scanListener = new FindDeviceMacIp08K.UDPScanListener(){

		@Override
		public void onScanDeviceListener(String strMac, String strIP, String strInfo) {

			// deviceMap is concurrent, so iterating it is safe while the caller adds devices.
			for (Map.Entry<String, DeviceInfoCache> entry : deviceMap.entrySet()) {
				
				String strM = entry.getKey();
				System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
				// MAC matching ignores case; from here on the listed device's own MAC is used.
				if (strM.equalsIgnoreCase(strMac)) {
					
					if (runnableMap.get(strM)!=null) {
						
						runnableMap.get(strM).stopFind();
					}
					
					runnableMap.remove(strM);
					//收到数据不做判断，只要有数据则连接上。
					if (SocketThreadManager.sharedInstance().getTCPClient(strM) == null) {
						
						// This MAC has no TCP client yet, so one is created at the IP that
						// replied, on port 8080.
						SocketThreadManager.sharedInstance().createSocket(strM, strIP, 8080, tcpListener);
					}else {
						// A client already exists, so the device is only reported as connected,
						// with the port passed as text.
						tcpListener.onConnected(strM, strIP, "8080");			
					}
					
					// Only the first matching device is handled.
					break;
				}
			}

		}
		@Override
		public void onGetUDPIP(String strUDP) {
			
		}
	};


	/**
	 * Broadcasts find commands a fixed number of times, 500 ms apart, and then reports a timeout
	 * for its MAC.
	 */
	private class MyRunnable implements Runnable {

		private String strMac = "";
		private FindDeviceMacIp08K find08K = null;
		private int iScanCount = -1;
		private volatile boolean isRun = false;

		public MyRunnable(String strM, int iCount){

			strMac = strM;
			iScanCount = iCount;
			isRun = true;
			find08K = new FindDeviceMacIp08K(scanListener);
		}

		@Override
		public void run() {

			while(isRun){
				
				// With a count of 3, three commands go out and the fourth pass calls stopConnect.
				if (iScanCount>0) {
					
					BaseVolume.showLog(strMac + "开始udp！");
					
					iScanCount--;
					find08K.startFindCommand();

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}else {

					BaseVolume.showLog(strMac + "超时，结束udp，并通知上层！");

					isRun = false;
					stopConnect(strMac);
				}	
			}
		}

		public void stopFind(){

			isRun = false;
			
			BaseVolume.showLog(strMac + "手动结束udp！");
		}

	}
	
	/**
	 * Sends one find command to each IP at the head of its own list, removing it each time, until
	 * the list is empty or stopFind is called.
	 */
	private class MyRunnableByIP implements Runnable {

		private String strMac = "";
		private FindDeviceMacIp08K find08K = null;
		private volatile boolean isRun = false;
		private ArrayList<String> udpList = new ArrayList<String>();

		public MyRunnableByIP(String strM, ArrayList<String> udpList){

			strMac = strM;
			this.udpList = udpList;
			isRun = true;
			find08K = new FindDeviceMacIp08K(scanListener);
		}

		@Override
		public void run() {

			while(isRun){
				
				if (udpList.size()>0) {
					
					// The list shrinks by one entry per pass; 8 entries give about 4 s of scanning
					// before the timeout branch.
					String  strIP = udpList.get(0);

					BaseVolume.showLog(strMac + "开始udp！");
					
					find08K.startFindCommandByIP(strIP);

					if (udpList.size()>0) {
						udpList.remove(0);
					}
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}else {

					BaseVolume.showLog(strMac + "超时，结束udp，并通知上层！");

					// The flag is cleared first so the loop ends after this pass.
					isRun = false;
					stopConnect(strMac);
				}	
			}
		}

		public void stopFind(){

			// A thread that is sleeping finishes its sleep and then exits at the loop check; a
			// command already sent still gets its reply handled.
			isRun = false;
			
			BaseVolume.showLog(strMac + "手动结束udp！");
		}

	}
	
}
