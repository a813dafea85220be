package http;

public class ProtocolHttpUtl {

	/**
	 * 服务器地址，可用系统属性server.host指定
	 */
	public static final String SERVER_HOST = System.getProperty("server.host", "203.0.113.10");
	/**
	 * Read once when the class loads, so changing the server.host property later has no effect
	 * here; ConnectServerState also uses SERVER_HOST for its socket connection on port 9999.
	 */
	public static final String SERVER_URL = "http://" + SERVER_HOST;
	/**
	 * Kept as a string because it is only joined into URLs.
	 */
	public static final String SERVER_PORT = "80";
	public static final String Message_Name = "getmsg";
	public static final String Status_Name = "querydeviceState";
	public static final String Update_Name = "editmacpwd";
	public static final String Bind_Name = "addDeviceRelationBind";
	public static final String UnBind_Name = "unDeviceRelationBind";

	public static final int HTTP_RESPONSE_OK = 2;
	public static final int HTTP_RESPONSE_FAILE = -1;

	public static final int HTTP_RESPONSE_LOGIN_OK = 3;

	public static final String Register_Name = "userRegister";
	public static final String Login_Name = "userlogin";

	public static final String GetBindDeviceList_Name = "querydevicesByUser";

	public static final String SubBindDevice_Name = "subscription";

	public static final String UnBindDevice_Name = "unsubscribeDeviceWithUser";

	/**
	 * 服务器上，本项目的命名；
	 * 例如：
	 * 服务器上的路径，/server/apiv2/userRegister；
	 * Server_Name就是：server；
	 * 其它以此类推；
	 * */
	public static final String Server_Name = "server";

	/**
	 * 用户注册，url
	 */
	public static String getRegisterUserUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + Register_Name;
		return url;
	}

	/**
	 * 用户登录，url
	 */
	public static String getLoginUserUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + Login_Name;
		return url;
	}

	/**
	 * 获取消息，url
	 */
	public static String getMessageUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + Message_Name;
		return url;
	}

	/**
	 * 修改密码，url
	 */
	public static String getUpdatePwdUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + Update_Name;
		return url;
	}

	/**
	 * URL，绑定设备；
	 * */
	public static String getModelBindUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + Bind_Name;
		return url;
	}

	/**
	 * URL，解绑设备；
	 * */
	public static String getModelUnBindUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + UnBind_Name;
		return url;
	}

	/**
	 * Status，url
	 */
	public static String getStatusUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + Status_Name;
		return url;
	}

	/**
	 * 获取绑定设备列表
	 */
	public static String getBindDeviceListUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + GetBindDeviceList_Name;
		return url;
	}

	/**
	 * 订阅设备
	 */
	public static String subDeviceUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + SubBindDevice_Name;
		return url;
	}

	/**
	 * 取消订阅设备
	 */
	public static String unBindDeviceUrl() {
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + UnBindDevice_Name;
		return url;
	}

	/**
	 * 添加设备到数据库
	 */
	public static String getAddDeviceToDB() {
		// Uses the literal endpoint name "addmac" instead of one of the named constants above.
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name
				+ "/apiv2/" + "addmac";
		return url;
	}

}
