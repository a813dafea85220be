/*
 * Implements the server listener by turning each call into one text line in a blocking queue, so
 * tests can wait for calls that arrive on other threads. await hands the queue to
 * StubProcess.next, which polls until a line contains the text or fails the test when the time
 * runs out. Lines read while waiting that do not match are discarded.
 */
package http;

import data.DeviceInfoCache;

import helper.StubProcess;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A caller's listener that writes each call as a line, such as "setSubDevice 1 0 AABBCCDDEEFF",
 * for the tests to await.
 */
public class Recorder implements ConnectServerManage.ServerManageListener {

	/**
	 * A LinkedBlockingQueue, so listener threads can add lines while a test thread polls.
	 */
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	/** The next call that holds the text, skipping the others. */
	public String await(String text, int seconds) throws InterruptedException {
		// Skipped lines are consumed: await("login 1") after a register call drops the "register
		// …" line for good.
		return StubProcess.next(calls, text, seconds);
	}

	private static String devices(ArrayList<DeviceInfoCache> list) {
		// Null prints "null", while an empty list prints nothing, giving "queryDeviceState 1 "
		// with a trailing space.
		if (list == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (DeviceInfoCache device : list) {
			sb.append(device.getMac()).append(':').append(device.getState()).append(' ');
		}
		// Builds, for example, "444444444444:1 555555555555:0", with the last space trimmed.
		return sb.toString().trim();
	}

	/**
	 * The line prefixes "register", "login" and "msgInfo" differ from the method names; tests
	 * await these words.
	 */
	public void registerListener(int nResult, String strMes) { calls.add("register " + nResult + " " + strMes); }
	public void loginListener(int nResult, String strMes) { calls.add("login " + nResult + " " + strMes); }
	public void getMsgInfoListener(int nResult, String strMes) { calls.add("msgInfo " + nResult + " " + strMes); }
	public void queryDeviceState(int nResult, ArrayList<DeviceInfoCache> deviceState) { calls.add("queryDeviceState " + nResult + " " + devices(deviceState)); }
	public void getBindDeviceList(int nResult, ArrayList<DeviceInfoCache> deviceList) { calls.add("getBindDeviceList " + nResult + " " + devices(deviceList)); }
	public void setSubDevice(int nResult, int code, String deviceID) { calls.add("setSubDevice " + nResult + " " + code + " " + deviceID); }
	public void unBindDevice(int nResult, String deviceID) { calls.add("unBindDevice " + nResult + " " + deviceID); }
	public void createWanConnectError(String strMes) { calls.add("createWanConnectError " + strMes); }
	public void onMessageReceived(String strMac, String buffer) { calls.add("onMessageReceived " + strMac + " " + buffer); }
	public void onDeviceStateChange(String strMac, int intStatus) { calls.add("onDeviceStateChange " + strMac + " " + intStatus); }
}
