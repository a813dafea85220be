/*
 * Wraps a remote account and device service behind blocking HTTP GET calls and reports each
 * outcome through one ServerManageListener passed to the constructor. A successful startLogin
 * stores the token from the response and hands the user name to a ConnectServerState built over
 * the same listener. The later calls (message lookup, device status, bound-device list, bind,
 * unbind) send that stored token. The class also holds static helpers that shell out to Windows
 * commands to read CPU and disk identifiers, and a pair of three-digit decimal string codecs.
 */
package http;

import data.DeviceInfoCache;

import helper.BaseVolume;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Http和远程服务器交互类
 *
 */
public class ConnectServerManage {
	private ConnectServerManage connectServerManage = null;
	private  String strUser="";
	/**
	 * Token taken from the "result" field of a successful login; until startLogin succeeds, every
	 * token-based request sends this initial value.
	 */
	private  String strToken="";
	
	/**
	 * Created once per manager and shared by the connect, send and stop calls, so they all act on
	 * the same connection state.
	 */
	private ConnectServerState connectServerState=null;
	
	public ConnectServerManage(ServerManageListener serverListener){
		super();
		this.listener=serverListener;
		// The listener field must be assigned on the line above before this runs, or the state
		// object would receive null.
		connectServerState=new ConnectServerState(listener,this);
	}
	
	/**
	 * 注册账号
	 * 
	 * @param userName
	 *            账号名
	 * @param userPwd
	 *            账号密码
	 */
	public void startRegister(String userName, String userPwd) {
		try {
			// String.valueOf turns a null name or password into the text "null" before encoding,
			// so null input is sent rather than rejected.
			String url = ProtocolHttpUtl.getRegisterUserUrl()+"?userID="+URLEncoder.encode(String.valueOf(userName), "UTF-8")+"&password="+URLEncoder.encode(String.valueOf(userPwd), "UTF-8")+"&productid="+"YOUR_PRODUCT_ID";
			// 创建HttpClient构建器
			HttpClientBuilder custom = HttpClients.custom();
			// 设置连接超时时间
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(2000).setConnectTimeout(2000)
					.setSocketTimeout(2000).build();
			// The 2000 ms values bound waiting for a pooled connection, opening the socket and
			// each read; a slow server therefore ends in the outer catch with result 2.
			custom.setDefaultRequestConfig(requestConfig);
			// 构建httpclient
			CloseableHttpClient client = custom.build();
			HttpGet get = new HttpGet(url);
			// 执行get请求
			CloseableHttpResponse response = client.execute(get);
			// The HTTP status is only logged; success or failure is decided from the JSON body
			// alone.
			int status_code = response.getStatusLine().getStatusCode();
			BaseVolume.showLog("startRegister，status_code = " + status_code);
			String respStr = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				respStr = EntityUtils.toString(entity, "UTF-8");
			}
			BaseVolume.showLog("startRegister，respStr = " + userName +"，"+ respStr);
			try {
				// A body that is missing or is not a JSON object throws here, and the inner catch
				// reports result 2 with a generic message.
				JSONObject responseJson = JSONObject.fromObject(respStr);
				boolean status = responseJson.optBoolean("status");
				String msg = responseJson.optString("msg");
				if (status) {
					//注册成功
					listener.registerListener(1, msg);
				}else {
					int result = responseJson.optInt("result");
					// Server result 105 is reported exactly like a successful registration (code
					// 1, server message), so callers cannot tell the two apart.
					if (result==105) {
						listener.registerListener(1, msg);
					}else {
						listener.registerListener(2, msg);
					}
				}
			} catch (Exception e) {
				BaseVolume.showLog("startRegister， json异常， " + e.toString());
				listener.registerListener(2, "HTTP，调用接口异常！");
				e.printStackTrace();
			}
			// 释放 entity
			EntityUtils.consume(entity);
			// Each call builds and closes its own client, so no connection is reused between
			// requests.
			client.close();
		} catch (Exception e) {
			BaseVolume.showLog("startRegister ， http异常， " + e.toString());
			// Reached when the URL, connection or read fails; callers always get exactly one
			// registerListener call per startRegister.
			listener.registerListener(2, "HTTP，调用接口异常！");
			e.printStackTrace();
		}
	}

	/**
	 * 登录请求过程
	 * 
	 * @param userName
	 *            用户名
	 * @param userPwd
	 *            用户密码
	 */
	public void startLogin(String userName, String userPwd) {
		try {
			// Same encoding as registration, but the password parameter is named userPswd and no
			// product id is sent.
			String url = ProtocolHttpUtl.getLoginUserUrl()+"?userID="+URLEncoder.encode(String.valueOf(userName), "UTF-8")+"&userPswd="+URLEncoder.encode(String.valueOf(userPwd), "UTF-8")+"";
			// 创建HttpClient构建器
			HttpClientBuilder custom = HttpClients.custom();
			// 设置连接超时时间
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(2000).setConnectTimeout(2000)
					.setSocketTimeout(2000).build();
			custom.setDefaultRequestConfig(requestConfig);
			// 构建httpclient
			CloseableHttpClient client = custom.build();
			HttpGet get = new HttpGet(url);
			// 执行get请求
			CloseableHttpResponse response = client.execute(get);
			int status_code = response.getStatusLine().getStatusCode();
			BaseVolume.showLog("startLogin，status_code = " + userName +"，"+ status_code);
			String respStr = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				respStr = EntityUtils.toString(entity, "UTF-8");
			}
			try {
				JSONObject responseJson = JSONObject.fromObject(respStr);
				boolean status = responseJson.optBoolean("status");
				String strMes = responseJson.optString("msg");
				BaseVolume.showLog("startLogin，status = " + status + "，msg = " + strMes);
				if (status) {
					// On success, loginListener is not called here; control passes to
					// startConnectServer with the stored user name, and only failures are reported
					// from this method.
					strToken = responseJson.optString("result");
					strUser =userName;
					//开始连接服务器
					 connectServerState.startConnectServer(strUser);
				}
				else {
					listener.loginListener(2,strMes);
				}						
			} catch (Exception e) {
				BaseVolume.showLog("startLogin， json异常， " + e.toString());
				listener.loginListener(2,"HTTP，调用接口异常！");
				e.printStackTrace();
			}
			// 释放 entity
			EntityUtils.consume(entity);
			client.close();
		} catch (Exception e) {
			BaseVolume.showLog("startLogin ， http异常， " + e.toString());
			listener.loginListener(2,"HTTP，调用接口异常！");
			e.printStackTrace();
		}
	}

	/**
	 * 获取消息信息
	 * 
	 * @param msgID
	 *            消息的ID
	 */
	public void getMessageInfo(String msgID) {
		try {
			// msgID and the token are appended without URL encoding, so they must already be safe
			// as query text.
			String url = ProtocolHttpUtl.getMessageUrl()+"?msgid="+msgID+"&authtoken="+strToken+"";
			// 创建HttpClient构建器
			HttpClientBuilder custom = HttpClients.custom();
			// 设置连接超时时间
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(2000).setConnectTimeout(2000)
					.setSocketTimeout(2000).build();
			custom.setDefaultRequestConfig(requestConfig);
			// 构建httpclient
			CloseableHttpClient client = custom.build();
			HttpGet get = new HttpGet(url);
			// 执行get请求
			CloseableHttpResponse response = client.execute(get);
			int status_code = response.getStatusLine().getStatusCode();
			BaseVolume.showLog("getMessageInfo，status_code = " + status_code);
			String respStr = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				respStr = EntityUtils.toString(entity, "UTF-8");
			}
			BaseVolume.showLog("getMessageInfo，respStr = " + respStr);
			try {
				JSONObject responseJson = JSONObject.fromObject(respStr);
				// If "result" is absent or not an object, the read that follows fails and the
				// catch reports code 2.
				JSONObject jsResult = responseJson.optJSONObject("result");
				String title = jsResult.optString("title");
				String desc = jsResult.optString("desc");
				
				BaseVolume.showLog("getMessageInfo， " + jsResult);
				// The message is delivered as title and description joined by a full-width colon,
				// e.g. title "A" and desc "B" give "A：B".
				listener.getMsgInfoListener(1, title + "：" + desc);
			} catch (Exception e) {
				BaseVolume.showLog("getMessageInfo， json异常， " + e.toString());
				listener.getMsgInfoListener(2,"HTTP，调用接口异常！");
				e.printStackTrace();
			}
			// 释放 entity
			EntityUtils.consume(entity);
			client.close();
		} catch (Exception e) {
			BaseVolume.showLog("getMessageInfo ， http异常， " + e.toString());
			listener.getMsgInfoListener(2,"HTTP，调用接口异常！");			
			e.printStackTrace();
		}
	}

	/**
	 * 查询设备的状态
	 * 
	 * @param deviceList
	 *            要查询的设备列表
	 */
	public void doQueryDeviceState(ArrayList<DeviceInfoCache>deviceList) {
		try {
			// Builds one object per device with its mac and a fixed macpwd; an empty list yields
			// "[]" and is still sent.
			JSONArray jsonDeVice = new JSONArray();
			for (DeviceInfoCache device : deviceList) {		
				JSONObject json = new JSONObject();
				try {
					json.put("mac", device.getMac());
					json.put("macpwd", "888888");
					jsonDeVice.add(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String url = ProtocolHttpUtl.getStatusUrl();
			URIBuilder uriBuilder = new URIBuilder(url);		
			// URIBuilder encodes the JSON array text as a query value, which plain string
			// concatenation in the other methods does not do.
			uriBuilder.addParameter("deviceArray", jsonDeVice.toString());
			uriBuilder.addParameter("userToken",strToken);
			uriBuilder.addParameter("productid", "YOUR_PRODUCT_ID");
			
			// 创建HttpClient构建器
			HttpClientBuilder custom = HttpClients.custom();
			// 设置连接超时时间
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(2000).setConnectTimeout(2000)
					.setSocketTimeout(2000).build();
			custom.setDefaultRequestConfig(requestConfig);
			// 构建httpclient
			CloseableHttpClient client = custom.build();
			
			HttpGet get = new HttpGet(uriBuilder.build());
			// 执行get请求
			CloseableHttpResponse response = client.execute(get);
			int status_code = response.getStatusLine().getStatusCode();
			BaseVolume.showLog("doQueryDeviceState，status_code = " + status_code);
			String respStr = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				respStr = EntityUtils.toString(entity, "UTF-8");
			}
			BaseVolume.showLog("doQueryDeviceState，respStr = " + respStr);
			try {
				JSONObject responseJson = JSONObject.fromObject(respStr);
				boolean status = responseJson.optBoolean("status");
				if (status) {
					JSONArray deviceArray = responseJson.optJSONArray("result");
					ArrayList<DeviceInfoCache> stateList = new ArrayList<>();
					// Any failure while walking the array, such as a missing "result" array, is
					// caught below and the whole list is discarded with code -2.
					for (int i = 0; i < deviceArray.size(); i++) {
						JSONObject deviceJson =deviceArray.getJSONObject(i);
						DeviceInfoCache stateDevice = new  DeviceInfoCache();				
						// A missing status field defaults to "-1"; a non-numeric status throws
						// NumberFormatException, which also ends in code -2 rather than skipping
						// that device.
						int code = Integer.parseInt(deviceJson.optString("status", "-1"));
						stateDevice.setState(code);
						// Each returned entry is a fresh DeviceInfoCache holding only the mac and
						// state, not the caller's original objects.
						stateDevice.setMac(deviceJson.optString("mac", ""));
						stateList.add(stateDevice);
					}
					listener.queryDeviceState(1, stateList);
				}
				else {
					// A server-side refusal and a network failure both report -2 with a null list,
					// so listeners must check the code before using the list.
					listener.queryDeviceState(-2, null);
				}
			} catch (Exception e) {
				BaseVolume.showLog("doQueryDeviceState， json异常， " + e.toString());
				listener.queryDeviceState(-2, null);
				e.printStackTrace();
			}
			// 释放 entity
			EntityUtils.consume(entity);
			client.close();
		} catch (Exception e) {
			BaseVolume.showLog("doQueryDeviceState ， http异常， " + e.toString());
			listener.queryDeviceState(-2, null);
			e.printStackTrace();
		}
	}
	/**
	 * 获取绑定的设备列表
	 */
	 public void getBindDeviceList() {
		try {
			// Needs the token from a prior successful login; only the product id and token are
			// sent.
			String url = ProtocolHttpUtl.getBindDeviceListUrl()+"?userToken="+strToken+"&productid="+"YOUR_PRODUCT_ID"+"";
			// 创建HttpClient构建器
			HttpClientBuilder custom = HttpClients.custom();
			// 设置连接超时时间
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(2000).setConnectTimeout(2000)
					.setSocketTimeout(2000).build();
			custom.setDefaultRequestConfig(requestConfig);
			// 构建httpclient
			CloseableHttpClient client = custom.build();
			HttpGet get = new HttpGet(url);
			// 执行get请求
			CloseableHttpResponse response = client.execute(get);
			int status_code = response.getStatusLine().getStatusCode();
			BaseVolume.showLog("getBindDeviceList，status_code = " + status_code);
			String respStr = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				respStr = EntityUtils.toString(entity, "UTF-8");
			}
			BaseVolume.showLog("getBindDeviceList，respStr = " + respStr);
			try {
				JSONObject responseJson = JSONObject.fromObject(respStr);
				boolean status = responseJson.optBoolean("status");
				if (status) {
					JSONArray deviceArray = responseJson.optJSONArray("result");
					ArrayList<DeviceInfoCache> deviecList = new ArrayList<>();
					for (int i = 0; i < deviceArray.size(); i++) {
						JSONObject deviceJson =deviceArray.getJSONObject(i);
						DeviceInfoCache bindDevice = new DeviceInfoCache();
						// Only the mac is filled in for each bound device; a missing mac becomes
						// an empty string rather than an error.
						bindDevice.setMac(deviceJson.optString( "mac","")  );					
						deviecList.add(bindDevice);
					}
					listener.getBindDeviceList(1, deviecList);
				}
				else {
					listener.getBindDeviceList(-2, null);
				}
			} catch (Exception e) {
				BaseVolume.showLog("getBindDeviceList， json异常， " + e.toString());
				listener.getBindDeviceList(-2, null);
				e.printStackTrace();
			}
			// 释放 entity
			EntityUtils.consume(entity);
			client.close();
		} catch (Exception e) {
			BaseVolume.showLog("getBindDeviceList ， http异常， " + e.toString());
			listener.getBindDeviceList(-2, null);
			e.printStackTrace();
		}
	}

	/**
	 * 绑定设备新设备
	 * 
	 * @param deviceMac
	 *            设备Mac地址号
	 */
	 public void setSubDevice( String deviceMac) {
		try {
			// deviceMac is concatenated unencoded into the query as deviceID.
			String url = ProtocolHttpUtl.subDeviceUrl()+"?userToken="+strToken+"&productid="+"YOUR_PRODUCT_ID"+"&deviceID="+deviceMac+"";			
			// 创建HttpClient构建器
			HttpClientBuilder custom = HttpClients.custom();
			// 设置连接超时时间
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(2000).setConnectTimeout(2000)
					.setSocketTimeout(2000).build();
			custom.setDefaultRequestConfig(requestConfig);
			// 构建httpclient
			CloseableHttpClient client = custom.build();		
			HttpGet get = new HttpGet(url);
			// 执行get请求
			CloseableHttpResponse response = client.execute(get);
			int status_code = response.getStatusLine().getStatusCode();
			BaseVolume.showLog("setSubDevice，status_code = " + status_code);
			String respStr = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				respStr = EntityUtils.toString(entity, "UTF-8");
			}
			BaseVolume.showLog("setSubDevice，respStr = " + respStr);
			try {
				JSONObject responseJson = JSONObject.fromObject(respStr);
				boolean status = responseJson.optBoolean("status");
				if (status) {
					//绑定成功
					if (listener!=null) {
						listener.setSubDevice(1, 0, deviceMac);
					}
				}else {
					// On refusal the server's numeric "result" is passed through to the listener
					// as the second argument so callers can tell the causes apart.
					int iCode = responseJson.optInt("result");
					if (iCode ==113) {
						//返回码113也按成功处理
						if (listener!=null) {
							listener.setSubDevice(1, 0, deviceMac);
						}
					}else {
						if (listener!=null) {
							listener.setSubDevice(2, iCode, deviceMac);
						}
					}
				}
			} catch (Exception e) {
				BaseVolume.showLog("setSubDevice， json异常， " + e.toString());
				// Parse and network failures are reported as -2 with the marker code -999, which
				// differs from every server code passed on the refusal path.
				listener.setSubDevice(-2, -999, deviceMac);
				e.printStackTrace();
			}
			// 释放 entity
			EntityUtils.consume(entity);
			client.close();
		} catch (Exception e) {
			BaseVolume.showLog("setSubDevice ， http异常， " + e.toString());
			listener.setSubDevice(-2, -999, deviceMac);
			e.printStackTrace();
		}
	}

	/**
	 * 解绑设备
	 * 
	 * @param deviceMac
	 *            设备Mac地址号
	 */
	 public void unBindDevice(String deviceMac) {
		try {
			// Same request shape as binding, sent to the unbind endpoint.
			String url = ProtocolHttpUtl.unBindDeviceUrl()+"?userToken="+strToken+"&productid="+"YOUR_PRODUCT_ID"+"&deviceID="+deviceMac+"";
			
			// 创建HttpClient构建器
			HttpClientBuilder custom = HttpClients.custom();
			// 设置连接超时时间
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(2000).setConnectTimeout(2000)
					.setSocketTimeout(2000).build();
			custom.setDefaultRequestConfig(requestConfig);
			// 构建httpclient
			CloseableHttpClient client = custom.build();
			
			HttpGet get = new HttpGet(url);
			// 执行get请求
			CloseableHttpResponse response = client.execute(get);
			int status_code = response.getStatusLine().getStatusCode();
			BaseVolume.showLog("unBindDevice，status_code = " + status_code);
			String respStr = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				respStr = EntityUtils.toString(entity, "UTF-8");
			}
			BaseVolume.showLog("unBindDevice，respStr = " + respStr);
			try {
				JSONObject responseJson = JSONObject.fromObject(respStr);
				boolean status = responseJson.optBoolean("status");
				if (status) {
					//解绑设备成功
					listener.unBindDevice(1,deviceMac);
				}
				else {
					// Any refusal reports 2 with the mac; the server's result code is not passed
					// on here, unlike setSubDevice.
					listener.unBindDevice(2,deviceMac);
				}
			} catch (Exception e) {
				BaseVolume.showLog("unBindDevice， json异常， " + e.toString());
				// JSON and network failures both report -2, distinguishing them from a server
				// refusal (2).
				listener.unBindDevice(-2, deviceMac);
				e.printStackTrace();
			}
			// 释放 entity
			EntityUtils.consume(entity);
			client.close();
		} catch (Exception e) {
			BaseVolume.showLog("unBindDevice ， http异常， " + e.toString());
			listener.unBindDevice(-2, deviceMac);
			e.printStackTrace();
		}
	}
	/**
	 * 服务器端发送数据接口
	 */
	 public void onServerSendData(String strMac,String strSendMsg){
		 // Sending is handled entirely by the shared ConnectServerState; this method adds no
		 // checks of its own.
		 connectServerState.sendHextOrTextData(strMac, strSendMsg);
	 }
	 /**
	  * 释放服务器接口
	  */
	 public void StopServerConnect(){
		 // Ends the connection opened after login; the stored token and user name are left
		 // unchanged.
		 connectServerState.stopConnectServer();
	 }
	 /**
	  * 服务器交互结果回调
	  */
	private ServerManageListener listener = null;	
	/**
	 * 远程服务器登录交互回调接口
	 * 
	 */
	public interface ServerManageListener {
		
		//服务器注册的返回接口
		void registerListener(int nResult, String strMes);
		//服务器登录的返回接口
		void loginListener(int nResult, String strMes);
		//服务器获取消息的返回接口
		void getMsgInfoListener(int nResult, String strMes);
		//服务器查询设备状态的返回接口
		void queryDeviceState(int nResult, ArrayList<DeviceInfoCache> deviceState);
		//服务器获取当前绑定设备的返回接口
		void getBindDeviceList(int nResult,ArrayList<DeviceInfoCache>deviceList);
		//服务器绑定设备的返回接口
		void setSubDevice(int nResult, int code, String deviceID);
		//服务器解绑设备的返回接口
		void unBindDevice(int nResult, String deviceID);
		
		//服务器返回异常时接口
		void createWanConnectError(String strMes);
		//服务器在接收到回复后，调用此接口
		void onMessageReceived(String strMac, String buffer);
		//服务器设备状态异常时更新接口
		void onDeviceStateChange(String strMac, int intStatus);
	}
	/**
	 * 获取CPU序列号
	 * @return
	 */
	public static String getCPU() {
		// Stays null only until the command output is read; on IOException the method returns an
		// empty string instead.
		String serial = null;
        try {
            // Runs the Windows wmic tool and reads its output as whitespace-separated tokens.
            Process process =Runtime.getRuntime().exec(new String[] { "wmic", "cpu","get", "ProcessorId" });  
            // Closing the child's standard input keeps the command from waiting for input before
            // it prints.
            process.getOutputStream().close();  
            Scanner sc = new Scanner(process.getInputStream());  
            // The first token is the column header, so the second token is the processor id
            // returned.
            sc.next();  
            serial = sc.next();
       return serial;
		} catch (IOException e) {
			e.printStackTrace();
		}
		 return "";
	}	
	
	/**
	 * 获取磁盘序列号
	 * @return
	 */
	public static String getHdSerialInfo() {		
        // Scans the output of "dir c:" line by line and returns the text after the volume-serial
        // label; if no line carries that label, the empty initial value is returned.
        String line = "";  
        String HdSerial="";
        try {  
        	Process proces = Runtime.getRuntime().exec("cmd /c dir c:");
			 BufferedReader buffreader = new BufferedReader(new InputStreamReader(proces.getInputStream())); 
			 while ((line = buffreader.readLine()) != null){
				 if (line.indexOf("卷的序列号是 ") != -1) {  
					 // Everything after the label up to the line end is taken, e.g. a line ending
					 // in the label followed by "XXXX-YYYY" returns "XXXX-YYYY".
					 HdSerial = line.substring(line.indexOf("卷的序列号是 ")  
		                        + "卷的序列号是 ".length(), line.length());   
					 buffreader.close();
					 return HdSerial;
				 }	
			 }	 
			 buffreader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		 return HdSerial;
		
	}
	
	  /**
	   * Writes a small VBScript to a temporary file that prints the serial number of the given
	   * drive, runs it with cscript, and returns all output lines joined and trimmed.
	   */
	  public static String getSerialNumber(String drive) {  
	        String result = "";  
	        try {  
	            File file = File.createTempFile("realhowto",".vbs");  
	            // The script file is removed only when the JVM exits, so each call leaves one more
	            // temporary file until then.
	            file.deleteOnExit();  
	            FileWriter fw = new FileWriter(file);  
	            String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\nSet colDrives = objFSO.Drives\nSet objDrive = colDrives.item(\""  
	                    + drive + "\")\n" + "Wscript.Echo objDrive.SerialNumber";  
	            fw.write(vbs);  
	            fw.close();  
	            Process p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());  
	            BufferedReader input =new BufferedReader(new InputStreamReader(p.getInputStream()));  
	            String line;  
	            while ((line = input.readLine()) != null) {  
	                // Lines are joined without separators; if an exception occurs, whatever was
	                // read so far is returned, possibly an empty string.
	                result += line;  
	            }  
	            input.close();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        return result.trim();  
	    }
	  
	  
  /**
   * Lists every disk serial number reported by wmic, one entry per whitespace-separated token
   * after the header.
   */
  public static ArrayList<String> getSerialNumberByWuLi(){  
	        long start = System.currentTimeMillis();         
	        Process process = null;  
	        ArrayList<String> serialList = new ArrayList<String>();
	        try {  
	                process = Runtime.getRuntime().exec(new String[] { "wmic","diskdrive", "get", "serialnumber" });  
	                process.getOutputStream().close();	                               
	        } catch (IOException e1) {  
	                e1.printStackTrace();  
	                // If the command cannot be started, an empty list is returned rather than
	                // null.
	                return serialList;
	        }  
	        String property = "";  
	        String serial = "";  
	       
	        Scanner sc = new Scanner(process.getInputStream());  
	          
	        while (sc.hasNext()) {  
	              
	                try {  
	                        // the header line "SerialNumber" comes once, then one serial per disk
	                        if (property.equals(""))
	                                property = sc.next();  
	                        // If the output holds only the header, this call throws and the catch
	                        // returns the list built so far.
	                        serial = sc.next();                       
	                } catch (Exception e) {  
	                        e.printStackTrace();  
	                        return serialList;
	                }  
	                 
	                // A serial containing spaces would be split across several entries, since the
	                // scanner splits on whitespace. Example: output "SerialNumber A1 B2" yields
	                // [A1, B2].
	                serialList.add(serial);
	                System.out.println(property +":" +serial);  
	                System.out.println("time" +(System.currentTimeMillis() - start));  
	        }             
	        return serialList;
	}  
	  
	/**
	 * ascii码值转转换为字符串，每个码值三位
	 * @param value
	 * @return
	 */
    public static String asciiToString(String value)
    {
        StringBuffer sbu = new StringBuffer();
        // Integer division drops one or two trailing characters, so "0721" decodes only "072".
        int length = value.length()/3;
        for(int i = 0; i< length;i++) {
        	String c = value.substring(i*3, i*3+3);
            // Each three-digit group becomes one char, e.g. "072105" gives 72 and 105, which is
            // "Hi"; a non-digit group throws NumberFormatException to the caller.
            sbu.append((char)Integer.parseInt( c));
        }
        return sbu.toString();
    }
    
    /**
     * 将字符串转为Ascii码值，每个码值三位
     * @param value
     * @return
     */
    public static String stringToAscii(String value)
    {
    	 StringBuffer sbu = new StringBuffer();
         char[] chars = value.toCharArray();
         for (int i = 0; i < chars.length; i++) {
        	 if(i != chars.length - 1)
             {
                 // Every char is zero-padded to three digits, e.g. "Hi" gives "072105"; chars with
                 // codes above 999 produce four or more digits, which asciiToString cannot split
                 // back correctly.
                 sbu.append(String.format("%03d", (int)chars[i])).append("");
             }
             else {
            	 sbu.append(String.format("%03d", (int)chars[i]));
			}       
         }
         // An empty input returns an empty string, and asciiToString of that result is also empty.
         return sbu.toString();
    }
}
