/*
 * Finds devices on the local network over UDP: it sends the text "hlk2" to port 988 on one or more
 * addresses, reads replies until one fails to parse, and reports each parsed MAC and sender IP to
 * a UDPScanListener. Each scan runs on its own new thread, and all of them share one lazily
 * created DatagramSocket with a 500 ms receive timeout. M30Brocast instead sends a given command
 * through a short-lived MulticastSocket and only logs the single reply.
 */
package helper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class FindDeviceMacIp08K {

    private final int DEFAULT_PORT = 988;
    private DatagramSocket udpSocket;

    private static final int MAX_DATA_PACKET_LENGTH = 40;
    private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];

    /**
     * Both callbacks run on the scan worker threads, not on the thread that started the scan.
     */
    public interface UDPScanListener {
        void onGetUDPIP(String udpIP);

        void onScanDeviceListener(String mac, String ip, String dataByHLK);
    }

    private UDPScanListener scanListener;
    public static final String DEVICE_UDP_TYPE_NAME = "HLK-RM08K";

    public FindDeviceMacIp08K(UDPScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void startFindCommand() {
        ArrayList<String> udpList = BaseVolume.getUdpServiceIPList();
        // Each address from BaseVolume gets its own thread, so replies to different addresses are
        // read at the same time on the shared socket.
        for (final String strUdpIP : udpList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramPacket dataPacket = null;
                // This is the local subnet broadcast address from getUdpServiceIP, and it is
                // passed to onGetUDPIP; strUdpIP is the address actually probed.
                String udpIP = getUdpServiceIP();
                BaseVolume.showLog("UDP的IP：" + strUdpIP);
                scanListener.onGetUDPIP(udpIP);
                try {
                    // The lock on this object lets only the first thread create the shared socket,
                    // so parallel scans never open a second one.
                    synchronized (FindDeviceMacIp08K.this) {
                        if (udpSocket == null)
                            udpSocket = new DatagramSocket();
                    }
                    // A receive that waits longer than 500 ms throws SocketTimeoutException, which
                    // is an IOException, so the catch below ends the thread.
                    udpSocket.setSoTimeout(500);
                    //<--发送udp--
                    InetAddress broadcastAddr = InetAddress.getByName(strUdpIP);
                    String order = "hlk2";
                    byte[] data = order.getBytes("utf8");
                    dataPacket = new DatagramPacket(data, data.length, broadcastAddr, DEFAULT_PORT);
                    udpSocket.send(dataPacket);
                    // The loop ends on a reply that does not start with DEVICE_UDP_TYPE_NAME, or on
                    // an IOException, such as no reply within 500 ms.
                    while (true) {
                        //<--接收到的包
                        byte[] dataReceive = new byte[1024];
                        DatagramPacket packetReceive = new DatagramPacket(dataReceive, dataReceive.length);
                        udpSocket.receive(packetReceive);
                        // Only the bytes the packet actually received are decoded, using its
                        // offset and length, not the whole 1024-byte buffer.
                        String udpresult = new String(packetReceive.getData(), packetReceive.getOffset(),packetReceive.getLength());
                        // The device IP is the sender's address, not a value taken from the reply
                        // text.
                        String ip = packetReceive.getAddress().getHostAddress();
                        BaseVolume.showLog("通过UDP(" + strUdpIP + ")，返回数据："+udpresult+"("+ip+")");
                        String deviceMac = getMac(udpresult);
                        if(deviceMac.equals(""))
                        	break;
                        scanListener.onScanDeviceListener(deviceMac, ip, udpresult);
                    }
                	
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        }
    }

    /**
     * Works like startFindCommand, but it probes one given address, and that same address is
     * passed to onGetUDPIP.
     */
    public void startFindCommandByIP(final String strUdpIP) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramPacket dataPacket = null;
                BaseVolume.showLog("UDP发送的IP：" + strUdpIP);
                scanListener.onGetUDPIP(strUdpIP);
                try {
                    synchronized (FindDeviceMacIp08K.this) {
                        if (udpSocket == null)
                            udpSocket = new DatagramSocket();
                    }
                    udpSocket.setSoTimeout(500);
                    //<--发送udp--
                    InetAddress broadcastAddr = InetAddress.getByName(strUdpIP);
                    String order = "hlk2";
                    byte[] data = order.getBytes("utf8");
                   
                    dataPacket = new DatagramPacket(data, data.length, broadcastAddr, DEFAULT_PORT);
                    udpSocket.send(dataPacket);
                    while (true) {
                        //<--接收到的包
                        byte[] dataReceive = new byte[1024];
                        DatagramPacket packetReceive = new DatagramPacket(dataReceive, dataReceive.length);
                        udpSocket.receive(packetReceive);
                        String udpresult = new String(packetReceive.getData(), packetReceive.getOffset(), packetReceive.getLength());
                        String ip = packetReceive.getAddress().getHostAddress();
                        BaseVolume.showLog("通过UDP(" + strUdpIP + ")，返回数据："+udpresult + "("+ip+")");
                        String deviceMac = getMac(udpresult);
                        if(deviceMac.equals(""))
                        	break;
                        scanListener.onScanDeviceListener(deviceMac, ip, udpresult);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    private String getUdpServiceIP() {
        String strUDPIP = "";
        InetAddress addr = null;
        try {
            addr = InetAddress.getLocalHost();
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }
        if (addr == null) {
            return "255.255.255.255";
        }
        strUDPIP = addr.getHostAddress();
        if (strUDPIP == null) {
            return "255.255.255.255";
        }
        if (strUDPIP != null) {
            int iLoc = strUDPIP.lastIndexOf(".");
            strUDPIP = strUDPIP.substring(0, iLoc);
            strUDPIP += ".255";
        }

        return strUDPIP;
    }

	// Takes the MAC between the last "(" ... ")" pair, up to the first comma, without colons
	private String getMac(String str) {
        String mac = "";
    	// Any reply without the "HLK-RM08K" prefix yields "", which the scan loops take as the
    	// signal to stop reading.
    	if (str.startsWith(DEVICE_UDP_TYPE_NAME)) {
    		String macInfo = str.substring(str.lastIndexOf("(") + 1, str.lastIndexOf(")"));
			// For example, "(AA:BB:CC:DD:EE:FF,x)" gives "AABBCCDDEEFF".
			mac = macInfo.substring(0, macInfo.indexOf(","));
            mac = mac.replace(":", "");
        }
        return mac;
    }
	
	private static final int MAX_DATA_PACKET_LENGTH2 = 512;
	/**
	 * Sends one command to addr on port 988 and blocks until a single reply or a 500 ms timeout,
	 * then only logs it. Nothing is returned to the caller.
	 */
	public void M30Brocast(String addr,String command){
		byte[] DataReceive = new byte[MAX_DATA_PACKET_LENGTH2];
        DatagramPacket pack = new DatagramPacket(DataReceive,
        		DataReceive.length);
        MulticastSocket ms = null;
    	try {
    		//<--多播 
    		ms = new MulticastSocket();  
            InetAddress address = InetAddress.getByName(addr);
            // The command is encoded with the platform default charset, unlike the scan probes,
            // which use UTF-8.
            byte[] out = command.getBytes();  
            DatagramPacket dataPacket = new DatagramPacket(out,out.length,address,DEFAULT_PORT);//组播端口是988  
            ms.send(dataPacket);  
            // The timeout is set after sending but before the only receive call, so it still
            // limits how long the wait for the reply lasts.
            ms.setSoTimeout(500);
            ms.receive(pack);
            String udpresult = new String(pack.getData(), pack.getOffset(),
                    pack.getLength());
            BaseVolume.showLog("Brocast ,udpresult："+udpresult);	
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The multicast socket is closed whether the receive succeeds, times out or fails.
			if (ms != null) {
				ms.close();
			}
		}
	}

}
