/*
 * Keeps a socket session with the remote server through ChatClient. It connects on a background
 * thread, logs in once connected, rebuilds incoming frames from hex text, and hands them to the
 * ServerManageListener or to ConnectServerManage. After errors it reconnects. Outgoing frames
 * share one layout: a seven-byte header marker, a type byte, a two-byte total length, two reserved
 * bytes, the body and a trailing check byte. The login reply sets the heartbeat period and starts
 * the heartbeat thread. startConnectServer must run first, because the login frame, the heartbeat
 * frame and the reply parser all use the stored user name.
 */
package http;

import helper.BaseVolume;

import java.net.SocketAddress;

import netty.ChatClient;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;

public class ConnectServerState implements ChatClient.MessageListener {

	private ConnectServerManage.ServerManageListener listener = null;
	private ConnectServerManage serverManage = null;
	private ChatClient chatClient;

	public ConnectServerState(ConnectServerManage.ServerManageListener serverListener, ConnectServerManage serverManage) {
		listener = serverListener;
		this.serverManage = serverManage;
		chatClient = new ChatClient();
	}

	/**
	 * Set by startConnectServer and cleared by stopConnectServer; an error triggers a reconnect
	 * only while it is true.
	 */
	private boolean isStartConnection = false;
	private String strLoginUser;

	public void startConnectServer(String strUser) {
		strLoginUser = strUser;
		BaseVolume.showLog("startConnectServer，开始和服务器建立远程连接！");
		isStartConnection = true;
		// Resets the retry count from its initial -1, so the three-attempt notice counts from this
		// start.
		iConnectCount = 0;
		doConnect();
	}

	public void stopConnectServer() {
		BaseVolume.showLog("startConnectServer，" + "和服务器断开远程连接！");
		isStartConnection = false;
		StopHeartSend();
		chatClient.closeChannel();
	}

	/**
	 * Runs chatClient.start on a new thread against port 9999; a failure here is only logged and
	 * schedules no retry.
	 */
	public void doConnect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					chatClient.start(ProtocolHttpUtl.SERVER_HOST, 9999, ConnectServerState.this);
				} catch (Exception e) {
					BaseVolume.showLog("startConnectServer，和服务器建立远程连接，失败！！" + "e：" + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	private SocketAddress desIpAddress = null;
	private String oldData = "";// 所有累加的字符串

	@Override
	public void onMessageReceived(MessageEvent e) {
		String received;
		ChannelBuffer acceptBuff = (ChannelBuffer) e.getMessage();
		byte[] receivedBytes = new byte[acceptBuff.readableBytes()];
		acceptBuff.readBytes(receivedBytes);
		byte[] goodBytes;
		received = BaseVolume.bytesToHexString(receivedBytes);
		desIpAddress = e.getChannel().getRemoteAddress();
		// Feeds the hex text one byte (two characters) at a time, so a frame boundary can fall
		// anywhere in a read; partial data stays in oldData for the next call.
		for (int i = 0; i < received.length() / 2; i++) {
			oldData += received.substring(i * 2, (i + 1) * 2);
			// Drops leading bytes until oldData starts with the header marker or is still a prefix
			// of it, so bytes before a frame are discarded while a marker split across reads is
			// kept.
			while (oldData.length() > 0 && !oldData.startsWith("67696369736b79")
					&& !"67696369736b79".startsWith(oldData)) {
				oldData = oldData.substring(2);
			}
			// More than 18 hex characters means at least 10 bytes, enough to read the total length
			// from bytes 8-9; lengs == -2 means that length is not yet read for the current frame.
			if (oldData.indexOf("67696369736b79") == 0 && oldData.length() > 18) {
				if (lengs == -2) {
					lengs = Integer.parseInt(oldData.substring(16, 20), 16);
				} else {
					// The frame is complete when oldData holds exactly lengs bytes; e.g. lengs 25
					// completes at 50 hex characters.
					if (oldData.length() == lengs * 2) {
						// 可以根据协议长度做一次拆包
						String goodData = oldData.substring(oldData.indexOf("67696369736b79"));
						goodBytes = BaseVolume.hexStringToBytes(goodData);
						// Type 4 carries a device MAC in bytes 12-17; the payload runs from byte
						// 18 up to, but not including, the last (check) byte, so a 25-byte frame
						// yields bytes 18-23.
						if (goodBytes[7] == 4) {
							if (goodBytes.length >= 19) {
								byte[] byteMac = { goodBytes[12], goodBytes[13], goodBytes[14], goodBytes[15], goodBytes[16], goodBytes[17] };
								String mac = BaseVolume.bytesToHexString(byteMac);
								mac = mac.toUpperCase();
								byte[] byteData = BaseVolume.subBytes(goodBytes, 18, lengs - 18 - 1);
								respondData(byteData, mac);
							}
						} else {
							respondData(goodBytes, "MQW");
						}
						// Resetting both fields starts the next frame from scratch; a buffer that
						// grows past lengs bytes is discarded the same way.
						lengs = -2;
						oldData = "";
					} else if (oldData.length() > lengs * 2) {
						lengs = -2;
						oldData = "";
					}
				}
			}

		}
	}

	@Override
	public void channelConnected() {
		BaseVolume.showLog("startConnectServer，和服务器建立远程连接，成功！");
		iConnectCount = 0;
		// Sends the login frame (111) on every successful connect, reconnects included.
		sendHextOrTextMessage(111);
	}

	// 每次重连就增1；连接成功后就会清零；
	// 只有当重连次数达到三次时，才会通知监听者；
	private int iConnectCount = -1;
	private int lengs = -2;// 协议长度

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		BaseVolume.showLog("ConnectServerState，" + "连接关闭！code：" + (-1) + "reason：" + e.toString());
		// Stops the heartbeat loop before closing the channel.
		StopHeartSend();
		ctx.getChannel().close();
		if (isStartConnection) {
			StartReConnect();
			// The count is read right after the reconnect thread is scheduled, before its
			// five-second wait ends and it increments, so it reflects earlier attempts; the
			// listener is told only when it equals exactly 3.
			if (iConnectCount == 3) {
				listener.createWanConnectError("与远程服务器断开连接！");
			}
		}

	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		BaseVolume.showLog("ConnectServerState，" + "异常断开：" + e.toString());
	}

	@Override
	public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {
	}

	/**
	 * Builds a type-5 frame for a device MAC with a hex payload; the length counts marker, type,
	 * reserved bytes, MAC and payload, plus 3 for the two length bytes and the check byte.
	 * Example: 7+1+2+6+4+3 = 23, sent as "0017".
	 */
	public void sendHextOrTextData(String strMac, String strSendMsg) {
		String head = BaseVolume.toHexString("gicisky");
		String type = "05";
		String sLengh = "0001";
		String sYu1 = "00";
		String sYu2 = "00";
		String sCheck = "00";

		sLengh = Integer.toHexString(
				BaseVolume.hexStringToBytes(head, type, sYu1, sYu2, strMac, strSendMsg).length + 3);
		// Left-pads the hex length to four digits so it fills exactly two bytes.
		if (sLengh.length() == 1) {
			sLengh = "000" + sLengh;
		} else if (sLengh.length() == 2) {
			sLengh = "00" + sLengh;
		} else if (sLengh.length() == 3) {
			sLengh = "0" + sLengh;
		}
		byte[] checkSource = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, strMac, strSendMsg);
		// The check byte is computed over every frame byte before it.
		sCheck = BaseVolume.getCheck(checkSource);
		byte[] frame = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, strMac, strSendMsg, sCheck);
		BaseVolume.showLog("startConnectServer，" + "云端，发送数据>>>>>>：" + strMac + "，" + strSendMsg);
		chatClient.sendMessage(frame);
	}

	/**
	 * Waits five seconds, then counts the attempt and starts again; a failed start is only logged,
	 * so a further retry needs another exceptionCaught.
	 */
	private void StartReConnect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000L);
					iConnectCount++;
					chatClient.start(ProtocolHttpUtl.SERVER_HOST, 9999, ConnectServerState.this);
				} catch (Exception e) {
					BaseVolume.showLog("startConnectServer，和服务器建立远程连接，失败！！" + "e：" + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 传递111，为登录；
	 * 传递222，为心跳；
	 */
	private void sendHextOrTextMessage(int sendType) {
		String head = BaseVolume.toHexString("gicisky");
		String type = "00";
		String msg3 = "01";
		String imei = "00";
		String apikey = "FFFFFFFFFFFFFFFF";
		String sYu1 = "00";
		String sYu2 = "00";
		String sLengh = "0001";
		String sCheck = "00";

		switch (sendType) {
			case 111: {
				type = "01";
				msg3 = "01";
				// The login body is the user name with each character written as hex by strTo16.
				imei = strTo16(strLoginUser);
				sLengh = Integer.toHexString(BaseVolume.hexStringToBytes(head, type, msg3, imei, sYu1, sYu2).length + 3);
				if (sLengh.length() == 1) {
					sLengh = "000" + sLengh;
				} else if (sLengh.length() == 2) {
					sLengh = "00" + sLengh;
				} else if (sLengh.length() == 3) {
					sLengh = "0" + sLengh;
				}
				byte[] checkSource = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, msg3, imei, apikey);
				sCheck = BaseVolume.getCheck(checkSource);
				byte[] frame = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, msg3, imei, sCheck);
				chatClient.sendMessage(frame);
				break;
			}
			case 222: {
				type = "02";
				//AP心跳协议内容，为登录用户名；
				msg3 = strTo16(strLoginUser);
				sLengh = Integer.toHexString(BaseVolume.hexStringToBytes(head, type, msg3, sYu1, sYu2).length + 3);
				if (sLengh.length() == 1) {
					sLengh = "000" + sLengh;
				} else if (sLengh.length() == 2) {
					sLengh = "00" + sLengh;
				} else if (sLengh.length() == 3) {
					sLengh = "0" + sLengh;
				}
				byte[] checkSource = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, msg3);
				sCheck = BaseVolume.getCheck(checkSource);
				byte[] frame = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, msg3, sCheck);
				chatClient.sendMessage(frame);
				break;
			}
			default:
				break;
		}
	}

	private void respondData(byte[] payload, String toMacAdress) {

		if (!toMacAdress.equalsIgnoreCase("MQW")) {
			String received = BaseVolume.getHexBinString(payload);
			listener.onMessageReceived(toMacAdress, received);
		} else {
			dataAnalysis(payload);
		}
	}

	/**
	 * 后台的推送帧、回复帧，通过这里分析
	 */
	private void dataAnalysis(byte[] data) {
		// Byte 7 is the frame type; type 1 is the login reply.
		if (data[7] == 1) {
			// The heartbeat period byte follows the user name, so its index depends on the name's
			// length; e.g. a 5-character name puts it at 11+5+1 = 17.
			int heartLocation = 11 + strLoginUser.length() + 1;
			if (heartLocation < data.length) {
				timer = data[heartLocation];
				// Java bytes are signed; adding 256 reads the period as 0-255 seconds.
				if (timer < 0) {
					timer += 256;
				}
				// A zero period leaves the heartbeat off.
				if (timer > 0) {
					StartHeartSend();
				}
			}

			listener.loginListener(1, "");
		} else if (data[7] == 2) {
			// 心跳回复
		} else if (data[7] == 3 && data.length > 15) {
			// Type 3 carries a four-byte message id in bytes 12-15, which serverManage then
			// fetches.
			byte[] byteID = { data[12], data[13], data[14], data[15] };
			String id = BaseVolume.bytesToHexString(byteID);
			serverManage.getMessageInfo(id);

		} else if (data[7] == 6 && data.length > 18) {
			byte[] byteMac = { data[12], data[13], data[14], data[15], data[16], data[17] };
			String mac = BaseVolume.bytesToHexString(byteMac);
			mac = mac.toUpperCase();
			// Types 6 and 7 both report a MAC and a status byte; the status is passed signed, so
			// values above 127 arrive negative.
			int status = data[18];
			BaseVolume.showLog("ConnectServerState，" + "设备远程状态改变：：：：" + mac + "，status = " + status);
			listener.onDeviceStateChange(mac, status);
		} else if (data[7] == 7 && data.length > 18) {
			byte[] byteMac = { data[12], data[13], data[14], data[15], data[16], data[17] };
			String mac = BaseVolume.bytesToHexString(byteMac);
			mac = mac.toUpperCase();
			int status = data[18];
			BaseVolume.showLog("ConnectServerState，" + "设备远程状态改变：：：：" + mac + "，status = " + status);
			listener.onDeviceStateChange(mac, status);
		}
	}

	// 心跳周期（秒）
	private int timer = 0;

	/**
	 * 心跳线程是否继续运行
	 */
	public static volatile boolean isHeart = false;
	// 当前的心跳线程；之前的心跳线程醒来后即结束
	private volatile Thread heartThread = null;

	/**
	 * Replacing heartThread makes any earlier heartbeat thread leave its loop once it wakes, so
	 * only the newest one keeps sending.
	 */
	private void StartHeartSend() {
		isHeart = true;
		Thread thread = new Thread(runnableSendHeart);
		heartThread = thread;
		thread.start();
	}

	/**
	 * Only clears the flag; a running heartbeat thread leaves its loop after its current sleep.
	 */
	private void StopHeartSend() {
		isHeart = false;
	}

	Runnable runnableSendHeart = new Runnable() {
		@Override
		public void run() {
			// Sends a heartbeat frame (222), then sleeps timer seconds; an interrupt is logged and
			// the loop goes on.
			while (isHeart && Thread.currentThread() == heartThread) {
				try {
					sendHextOrTextMessage(222);
					Thread.sleep(timer * 1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Appends each character's code in hex, with no separator or padding; e.g. "ab" becomes
	 * "6162".
	 */
	public static String strTo16(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ich = s.charAt(i);
			String hex = Integer.toHexString(ich);
			str = str + hex;
		}
		return str;
	}

}
