/*
 * Stand-in for the cloud server (plain stand-in, not the real service). Run: java stubs/CloudServer.java [heartbeat seconds]
 * Serves the HTTP API under /server/apiv2/ on port 80 and the framed TCP link on port 9999, at the
 * address of the system property server.host (default 127.0.0.1), from its own state: users,
 * tokens, bindings, device states and messages. Lines on standard input push frames to the
 * connected users:
 *   msg USER TITLE DESC   keeps a message and sends USER a type-3 frame with its id
 *   state MAC STATUS      keeps the state and sends a type-6 frame to each user bound to MAC
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class CloudServer {
	static final byte[] HEAD = "gicisky".getBytes(StandardCharsets.US_ASCII);
	static final Map<String, String> users = new HashMap<>(), tokens = new HashMap<>();
	static final Map<String, Set<String>> bindings = new HashMap<>();
	static final Map<String, Integer> states = new HashMap<>();
	static final Map<String, String[]> messages = new HashMap<>();
	static final Map<String, OutputStream> links = new HashMap<>();
	static int heartbeat = 5, nextMsgId = 1;

	public static void main(String[] args) throws Exception {
		if (args.length > 0) heartbeat = Integer.parseInt(args[0]);
		String host = System.getProperty("server.host", "127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(host, 80), 0);
		http.createContext("/server/apiv2/", CloudServer::api);
		http.start();
		ServerSocket link = new ServerSocket(9999, 50, InetAddress.getByName(host));
		new Thread(() -> { while (true) try { Socket s = link.accept(); new Thread(() -> serveLink(s)).start(); } catch (IOException e) { return; } }).start();
		System.out.println("ready");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) push(line.trim().split(" +"));
	}

	static synchronized void push(String[] cmd) throws IOException {
		if (cmd[0].equals("msg") && cmd.length >= 4) {
			String id = String.format("%08x", nextMsgId++);
			messages.put(id, new String[] { cmd[2], String.join(" ", Arrays.copyOfRange(cmd, 3, cmd.length)) });
			System.out.println("kept message " + id);
			send(cmd[1], 3, hex(id));
		} else if (cmd[0].equals("state") && cmd.length == 3) {
			String mac = cmd[1].toUpperCase();
			states.put(mac, Integer.parseInt(cmd[2]));
			System.out.println("kept state " + mac + " " + cmd[2]);
			for (Map.Entry<String, Set<String>> b : bindings.entrySet())
				if (b.getValue().contains(mac)) send(b.getKey(), 6, concat(hex(mac), new byte[] { (byte) Integer.parseInt(cmd[2]) }));
		}
	}

	// head, type, total length (2 bytes), two zero bytes, body, check byte (sum of the bytes before it)
	static byte[] frame(int type, byte[] body) {
		byte[] f = new byte[HEAD.length + 5 + body.length + 1];
		System.arraycopy(HEAD, 0, f, 0, HEAD.length);
		f[7] = (byte) type;
		f[8] = (byte) (f.length >> 8);
		f[9] = (byte) f.length;
		System.arraycopy(body, 0, f, 12, body.length);
		int sum = 0;
		for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
		f[f.length - 1] = (byte) sum;
		return f;
	}

	static synchronized void send(String user, int type, byte[] body) throws IOException {
		OutputStream out = links.get(user);
		if (out == null) { System.out.println("not connected: " + user); return; }
		out.write(frame(type, body));
		out.flush();
		System.out.println("sent type " + type + " to " + user);
	}

	static void serveLink(Socket s) {
		String user = null;
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			while (true) {
				byte[] head = new byte[10];
				in.readFully(head);
				byte[] f = Arrays.copyOf(head, ((head[8] & 0xFF) << 8) | (head[9] & 0xFF));
				in.readFully(f, 10, f.length - 10);
				int type = f[7];
				if (type == 1) {
					// login: one byte, then the user name, from index 13 up to the check byte
					user = new String(f, 13, f.length - 14, StandardCharsets.UTF_8);
					synchronized (CloudServer.class) { links.put(user, out); }
					System.out.println("login " + user);
					byte[] name = user.getBytes(StandardCharsets.UTF_8);
					synchronized (CloudServer.class) { out.write(frame(1, concat(name, new byte[] { (byte) heartbeat }))); }
				} else if (type == 2) {
					System.out.println("heartbeat " + new String(f, 12, f.length - 13, StandardCharsets.UTF_8));
				} else if (type == 5) {
					// data for a device: MAC at 12..17, then the content; the device's answer is the same content
					byte[] body = Arrays.copyOfRange(f, 12, f.length - 1);
					System.out.println("data " + hexOf(body));
					synchronized (CloudServer.class) { out.write(frame(4, body)); }
				}
			}
		} catch (IOException e) {
			synchronized (CloudServer.class) { if (user != null) links.remove(user); }
			System.out.println("closed " + user);
		}
	}

	static void api(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		String name = ex.getRequestURI().getPath().substring("/server/apiv2/".length());
		String reply;
		synchronized (CloudServer.class) { reply = answer(name, q); }
		System.out.println("http " + name + " -> " + reply);
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static String answer(String name, Map<String, String> q) {
		switch (name) {
		case "userRegister":
			if (users.containsKey(q.get("userID"))) return fail(105, "user exists");
			users.put(q.get("userID"), q.get("password"));
			return "{\"status\":true,\"msg\":\"registered\"}";
		case "userlogin":
			String pwd = users.get(q.get("userID"));
			if (pwd == null || !pwd.equals(q.get("userPswd"))) return fail(102, "wrong user or password");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, q.get("userID"));
			return "{\"status\":true,\"result\":\"" + token + "\",\"msg\":\"ok\"}";
		case "getmsg":
			String[] m = messages.get(q.get("msgid"));
			if (m == null || !tokens.containsKey(q.get("authtoken"))) return fail(107, "no such message");
			return "{\"status\":true,\"result\":{\"msgid\":\"" + q.get("msgid") + "\",\"title\":" + quote(m[0]) + ",\"desc\":" + quote(m[1]) + "}}";
		}
		String user = tokens.get(q.get("userToken"));
		if (user == null) return fail(101, "bad token");
		Set<String> bound = bindings.computeIfAbsent(user, k -> new LinkedHashSet<>());
		String mac = q.getOrDefault("deviceID", "").toUpperCase();
		switch (name) {
		case "subscription":
			return bound.add(mac) ? "{\"status\":true,\"msg\":\"bound\"}" : fail(113, "already bound");
		case "unsubscribeDeviceWithUser":
			return bound.remove(mac) ? "{\"status\":true,\"msg\":\"unbound\"}" : fail(114, "not bound");
		case "querydevicesByUser":
			StringJoiner list = new StringJoiner(",", "[", "]");
			for (String b : bound) list.add("{\"mac\":\"" + b + "\"}");
			return "{\"status\":true,\"result\":" + list + "}";
		case "querydeviceState":
			StringJoiner st = new StringJoiner(",", "[", "]");
			Matcher mm = Pattern.compile("\"mac\":\"([^\"]*)\"").matcher(q.getOrDefault("deviceArray", ""));
			while (mm.find()) st.add("{\"mac\":\"" + mm.group(1) + "\",\"status\":\"" + states.getOrDefault(mm.group(1).toUpperCase(), 0) + "\"}");
			return "{\"status\":true,\"result\":" + st + "}";
		}
		return fail(404, "unknown call");
	}

	static String fail(int code, String msg) {
		return "{\"status\":false,\"result\":" + code + ",\"msg\":\"" + msg + "\"}";
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static byte[] hex(String h) {
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static String hexOf(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
