/*
 * Runs the library in one of three modes chosen by the arguments, printing every listener call it
 * receives. All modes share one static device, whose MAC is set first, and one query frame built
 * when the class loads. Each mode sets one online flag on that device and then passes it, with the
 * frame, to BusinessOperate.sendCommmand. In LAN mode the send happens in onConnected, after
 * ScanDeviceUDP has found and connected the device. In cloud mode the caller must log in and give
 * DeviceListView its ConnectServerManage before sending.
 */
import data.DeviceInfoCache;
import helper.BaseVolume;
import helper.CreateCMDHelper;
import http.ConnectServerManage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;
import tcp.BusinessOperate;
import tcp.ScanDeviceUDP;
import tcp.TCPClient;
import view.DeviceListView;

/**
 * A caller of the library, printing each listener call. Modes (README):
 * no argument: the cloud calls; "lan": find a module on the LAN and send it a frame;
 * "serial PORT": open a serial port and send a frame through it.
 */
public class Example implements ConnectServerManage.ServerManageListener, TCPClient.LANStateListener {

	static final DeviceInfoCache device = new DeviceInfoCache();
	/**
	 * CreateCMDHelper gives "AC0108050102031234" plus the check "5A", so the frame is the 10 bytes
	 * AC 01 08 05 01 02 03 12 34 5A.
	 */
	static final byte[] frame = BaseVolume.hexStringToBytes(CreateCMDHelper.getCMDByQuery("0102", "03", "1234"));

	public static void main(String[] args) throws Exception {
		device.setMac("AABBCCDDEEFF");
		if (args.length > 1 && args[0].equals("serial")) {
			try {
				// The serialPort bundle is only passed on to the exceptions that openPort may
				// throw. If the bundle cannot be loaded, the catch below prints that error
				// instead.
				DeviceListView.getSelf().openPort(args[1], 9600, ResourceBundle.getBundle("serialPort"));
				device.setSERIAL_PORT(true);
				new BusinessOperate().sendCommmand(device, frame);
				Thread.sleep(1000);
			} catch (Exception e) {
				System.out.println(">> " + e);
			}
		} else if (args.length > 0 && args[0].equals("lan")) {
			ScanDeviceUDP.sharedInstance().addDeviceBufferFromList(new ArrayList<>(Arrays.asList(device)), new Example());
			// Leaves time for the probing: LanTest expects four probes, 500 ms apart, for each
			// listed device.
			Thread.sleep(5000);
		} else {
			ConnectServerManage manage = new ConnectServerManage(new Example());
			manage.startRegister("alice", "secret");
			manage.startLogin("alice", "secret");
			// A fixed wait for the login reply. Without a login token the bind is refused with
			// code 101, as CloudTest shows.
			Thread.sleep(1000);
			manage.setSubDevice(device.getMac());
			manage.getBindDeviceList();
			manage.doQueryDeviceState(new ArrayList<>(Arrays.asList(device)));
			// This must come before the send: for a WAN-online device the frame goes out through
			// DeviceListView.SendData to the manager set here.
			DeviceListView.getSelf().setServerManage(manage);
			device.setWAN_ONLIN(true);
			new BusinessOperate().sendCommmand(device, frame);
			System.out.println(">> waiting 30 s for what the server pushes");
			Thread.sleep(30000);
			manage.StopServerConnect();
		}
		// Ends the process even while threads started by the library are still running.
		System.exit(0);
	}

	static void print(Object... call) {
		System.out.println(">> " + Arrays.toString(call));
	}

	/**
	 * A null list prints as empty; each device adds, for example, "AABBCCDDEEFF state -1; ".
	 */
	static String devices(ArrayList<DeviceInfoCache> list) {
		StringBuilder sb = new StringBuilder();
		for (DeviceInfoCache d : list == null ? new ArrayList<DeviceInfoCache>() : list) {
			sb.append(d.getMac()).append(" state ").append(d.getState()).append("; ");
		}
		return sb.toString();
	}

	public void registerListener(int nResult, String strMes) { print("registerListener", nResult, strMes); }
	public void loginListener(int nResult, String strMes) { print("loginListener", nResult, strMes); }
	public void getMsgInfoListener(int nResult, String strMes) { print("getMsgInfoListener", nResult, strMes); }
	public void queryDeviceState(int nResult, ArrayList<DeviceInfoCache> deviceState) { print("queryDeviceState", nResult, devices(deviceState)); }
	public void getBindDeviceList(int nResult, ArrayList<DeviceInfoCache> deviceList) { print("getBindDeviceList", nResult, devices(deviceList)); }
	public void setSubDevice(int nResult, int code, String deviceID) { print("setSubDevice", nResult, code, deviceID); }
	public void unBindDevice(int nResult, String deviceID) { print("unBindDevice", nResult, deviceID); }
	public void createWanConnectError(String strMes) { print("createWanConnectError", strMes); }
	public void onMessageReceived(String strMac, String buffer) { print("onMessageReceived", strMac, buffer); }
	public void onDeviceStateChange(String strMac, int intStatus) { print("onDeviceStateChange", strMac, intStatus); }

	public void onConnected(String strMac, String strIP, String strPort) {
		print("onConnected", strMac, strIP, strPort);
		// Called through TCPClient when the channel connects. The LAN flag is set before the send
		// so the frame takes the TCP route.
		device.setLAN_ONLIN(true);
		new BusinessOperate().sendCommmand(device, frame);
	}

	public void onDisConnected(String strMac) { print("onDisConnected", strMac); }
}
