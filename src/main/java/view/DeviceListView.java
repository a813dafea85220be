/*
 * A windowless singleton through which frames leave. SendData hex-encodes a frame for the
 * ConnectServerManage last passed to setServerManage, and SendDataBySerial writes to the port last
 * opened by openPort. Each of these needs its setup call first. A second openPort replaces the
 * stored serialPort, and identifiers are cached per port name as given.
 */
package view;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import helper.BaseVolume;
import http.ConnectServerManage;

import java.io.IOException;
import java.util.HashMap;
import java.util.ResourceBundle;

import serialException.NoSuchPort;
import serialException.NotASerialPort;
import serialException.PortInUse;
import serialException.SerialPortParameterFailure;

/**
 * 设备列表（无窗口）：远程数据交给登录所用的ConnectServerManage，串口数据写到已打开的串口
 */
public class DeviceListView {

	private static DeviceListView self = null;

	private ConnectServerManage serverManage = null;
	private SerialPort serialPort = null;
	private HashMap<String, CommPortIdentifier> portIds = new HashMap<String, CommPortIdentifier>();

	public static synchronized DeviceListView getSelf() {
		if (self == null) {
			self = new DeviceListView();
		}
		return self;
	}

	public void setServerManage(ConnectServerManage serverManage) {
		this.serverManage = serverManage;
	}

	/**
	 * 打开串口，8位数据、1位停止位、无校验
	 */
	public void openPort(String portName, int baudrate, ResourceBundle rs)
			throws NoSuchPort, PortInUse, NotASerialPort, SerialPortParameterFailure {
		CommPort commPort;
		try {
			// nrjavaserial leaves a port that is open out of later look-ups, so the identifier found
			// first is kept: opening it again then throws PortInUseException
			CommPortIdentifier portId = portIds.get(portName);
			if (portId == null) {
				portId = CommPortIdentifier.getPortIdentifier(portName);
				portIds.put(portName, portId);
			}
			// The port name is also passed as the owner name; the call waits up to 2000 ms for the
			// port to be released.
			commPort = portId.open(portName, 2000);
		} catch (NoSuchPortException e) {
			// Library exceptions are turned into the program's own types, which are built from the
			// resource bundle.
			throw new NoSuchPort(rs);
		} catch (PortInUseException e) {
			throw new PortInUse(rs);
		}
		if (!(commPort instanceof SerialPort)) {
			// Closed before throwing, so the port is not left held.
			commPort.close();
			throw new NotASerialPort(rs);
		}
		// Stored before the parameters are set, so if setSerialPortParams fails the field still
		// holds this opened port.
		serialPort = (SerialPort) commPort;
		try {
			// Uses 8N1 at the given rate, for example 9600 in Example.
			serialPort.setSerialPortParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		} catch (UnsupportedCommOperationException e) {
			throw new SerialPortParameterFailure(rs);
		}
	}

	/**
	 * 经服务器发送给设备
	 */
	public void SendData(String strMac, byte[] sendBytes) {
		// bytesToHexString yields lowercase hex: {0xAC, 0x01} becomes "ac01".
		serverManage.onServerSendData(strMac, BaseVolume.bytesToHexString(sendBytes));
	}

	/**
	 * 经串口发送
	 */
	public void SendDataBySerial(byte[] sendBytes) {
		try {
			serialPort.getOutputStream().write(sendBytes);
			serialPort.getOutputStream().flush();
		} catch (IOException e) {
			// The failure is only logged; the caller is not told.
			BaseVolume.showLog("串口，发送数据失败：" + e.toString());
		}
	}
}
