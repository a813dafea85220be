/*
 * Holds the TCP link to one LAN device through its own ChatClient. Outgoing bytes are logged as
 * hex and handed to the ChatClient. Incoming buffers are drained and only logged. A connect is
 * forwarded to the LANStateListener with the port as text. An exception drops this client from
 * SocketThreadManager's map and reports a disconnect, while a plain disconnect is only logged.
 */
package tcp;

import helper.BaseVolume;

import netty.ChatClient;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;

/**
 * 局域网内和一个设备的TCP连接，经由ChatClient收发
 */
public class TCPClient implements ChatClient.MessageListener {

	/**
	 * 局域网连接状态回调接口
	 */
	public interface LANStateListener {
		void onConnected(String strMac, String strIP, String strPort);

		void onDisConnected(String strMac);
	}

	private String strMac;
	private String strIP;
	private int iPort;
	private LANStateListener listener;
	private ChatClient chatClient = new ChatClient();

	public TCPClient(String strMac, String strIP, int iPort, LANStateListener listener) {
		this.strMac = strMac;
		this.strIP = strIP;
		this.iPort = iPort;
		this.listener = listener;
	}

	public void connect() throws Exception {
		chatClient.start(strIP, iPort, this);
	}

	public void sendHexText(byte[] sendBytes) {
		BaseVolume.showLog("局域网，发送数据>>>>>>：" + strMac + "，" + BaseVolume.bytesToHexString(sendBytes));
		chatClient.sendMessage(sendBytes);
	}

	@Override
	public void onMessageReceived(MessageEvent e) {
		ChannelBuffer buffer = (ChannelBuffer) e.getMessage();
		// Sized to readableBytes so the whole buffer is read; readBytes advances the reader index
		// past it.
		byte[] received = new byte[buffer.readableBytes()];
		buffer.readBytes(received);
		BaseVolume.showLog("局域网，收到数据<<<<<<：" + strMac + "，" + BaseVolume.bytesToHexString(received));
	}

	@Override
	public void channelConnected() {
		// The port goes out as text: 8080 becomes "8080", as LanTest expects.
		listener.onConnected(strMac, strIP, String.valueOf(iPort));
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		BaseVolume.showLog("局域网，连接异常：" + strMac + "，" + e.getCause());
		// The entry is removed before the listener is told, so a listener that calls createSocket
		// again keeps its new entry.
		SocketThreadManager.sharedInstance().socketMap.remove(strMac);
		listener.onDisConnected(strMac);
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		BaseVolume.showLog("局域网，连接断开：" + strMac);
	}

	@Override
	public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {
	}
}
