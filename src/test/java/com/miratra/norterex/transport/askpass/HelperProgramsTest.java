package com.miratra.norterex.transport.askpass;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import norterex.SocketProtocol;

/**
 * Runs the helper programs that git is handed, as git runs them, against a stand-in for the running
 * application on a loopback socket.
 */
class HelperProgramsTest {

	private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

	private static Process start(Class<?> main, Map<String, String> env, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(JAVA, "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
		builder.environment().keySet().removeIf(key -> key.startsWith("norterex_"));
		builder.environment().putAll(env);
		return builder.start();
	}

	private static int exitOf(Process process) throws Exception {
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("no exit");
		}
		return process.exitValue();
	}

	@Test
	void askPasswordAnswersGitWithThePasswordTheAppGives() throws Exception {
		try (ServerSocket app = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Process helper = start(SgAskPasswordMain.class,
			                      Map.of("norterex_intern_port", String.valueOf(app.getLocalPort()), "norterex_intern_httpId", "7"),
			                      "Password for 'https://bob@host.example':");
			List<String> request = new ArrayList<>();
			try (Socket socket = app.accept()) {
				InputStream in = socket.getInputStream();
				for (int i = 0; i < 5; i++) {
					request.add(SocketProtocol.readLine(in));
				}
				OutputStream out = socket.getOutputStream();
				out.write("3\nok\nbob\nsecret\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			assertEquals(List.of("get-http-credentials", "7", "false", "Password for 'https://bob@host.example':", "bob"), request);
			assertEquals("secret", new String(helper.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
			assertEquals(0, exitOf(helper));
		}
	}

	@Test
	void helpersWithoutAnAppExitWithTheirOwnFailureStatus() throws Exception {
		assertEquals(2, exitOf(start(SgAskPasswordMain.class, Map.of(), "Password for 'https://host':")));
		assertEquals(2, exitOf(start(com.miratra.norterex.SgRebaseInteractiveMain.class, Map.of(), "git-rebase-todo")));
		assertEquals(255, exitOf(start(com.miratra.dvcs.transport.ssh.SdSshMain.class, Map.of(), "-p", "22", "git@host", "git-upload-pack 'r.git'")));
	}
}
