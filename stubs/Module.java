/*
 * Stand-in for an HLK-RM08K network module (plain stand-in, not the device). Run: java stubs/Module.java MAC IP
 * Answers each datagram on UDP 988 with "HLK-RM08K(MAC,IP)", taken from its arguments, and prints
 * each block that arrives on TCP 8080 as hex.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;

public class Module {
	public static void main(String[] args) throws Exception {
		byte[] reply = ("HLK-RM08K(" + args[0] + "," + args[1] + ")").getBytes(StandardCharsets.US_ASCII);
		DatagramSocket udp = new DatagramSocket(988);
		ServerSocket tcp = new ServerSocket(8080);
		new Thread(() -> {
			while (true) try {
				Socket s = tcp.accept();
				System.out.println("tcp connected " + s.getRemoteSocketAddress());
				new Thread(() -> printBlocks(s)).start();
			} catch (IOException e) { return; }
		}).start();
		System.out.println("ready");
		byte[] buf = new byte[1024];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			udp.receive(p);
			System.out.println("udp " + new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII) + " from " + p.getAddress().getHostAddress());
			udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
		}
	}

	static void printBlocks(Socket s) {
		try (InputStream in = s.getInputStream()) {
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				StringBuilder hex = new StringBuilder("tcp ");
				for (int i = 0; i < n; i++) hex.append(String.format("%02X", buf[i] & 0xFF));
				System.out.println(hex);
			}
		} catch (IOException e) {
			System.out.println("tcp closed");
		}
	}
}
