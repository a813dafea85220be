package helper;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A program of stubs/ or another command, run for a test: its output lines can be awaited, and
 * lines written to its input.
 */
public class StubProcess {

	private final Process process;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	public StubProcess(String... command) throws IOException {
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
				try {
					for (String line; (line = in.readLine()) != null;) {
						System.out.println("[stub] " + line);
						lines.add(line);
					}
				} catch (IOException e) {
					// the process ended
				}
			}
		}).start();
	}

	/** Starts java stubs/NAME.java with the arguments and waits for its line "ready". */
	public static StubProcess java(String name, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dserver.host=" + System.getProperty("server.host"), "stubs/" + name + ".java"));
		command.addAll(Arrays.asList(args));
		StubProcess stub = new StubProcess(command.toArray(new String[0]));
		stub.await("ready", 30);
		return stub;
	}

	/** The next output line that contains the text, skipping the others. */
	public String await(String text, int seconds) throws InterruptedException {
		return next(lines, text, seconds);
	}

	/** The next line in the queue that contains the text, skipping the others; fails after the time. */
	public static String next(BlockingQueue<String> queue, String text, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		for (String line; (line = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (line.contains(text)) {
				return line;
			}
		}
		fail("no line with \"" + text + "\" within " + seconds + " s");
		return null;
	}

	public void send(String line) throws IOException {
		OutputStream in = process.getOutputStream();
		in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
