/*
 * Stand-in for the update server, which cannot be reached here: a small working replacement that
 * answers the program's update check (GET /autoupdate?type=...&version=...&build=...&os=...) on
 * 127.0.0.1 from the builds it is given. The reply offers the newest of them whose build number is
 * above the asking build, as key=value lines (version, build, date, message), and only a comment
 * when none is newer. The program reaches it through its setting
 * -Dnorterex.updateCheck.repositoryBaseUrl=http://127.0.0.1:PORT
 * Start: java -cp CLASSPATH update.server.UpdateServer PORT VERSION:BUILD:DATE...
 * (DATE as yyyy-MM-dd; PORT 0 picks a free port, printed at the start).
 */
package update.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class UpdateServer implements AutoCloseable {

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
		System.out.println("Update server: " + server.url());
	}

	private final List<String> builds;
	private final HttpServer http;

	/**
	 * @param builds each as VERSION:BUILD:DATE
	 */
	public UpdateServer(int port, List<String> builds) throws IOException {
		this.builds = builds;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/autoupdate", this::answer);
		http.start();
	}

	/** The base URL the program's setting names. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw != null ? raw.split("&") : new String[0]) {
			String[] keyAndValue = pair.split("=", 2);
			query.put(URLDecoder.decode(keyAndValue[0], StandardCharsets.UTF_8), keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8) : "");
		}
		int asking;
		try {
			asking = Integer.parseInt(query.getOrDefault("build", ""));
		}
		catch (NumberFormatException e) {
			asking = 0;
		}
		String[] newest = null;
		for (String build : builds) {
			String[] parts = build.split(":");
			if (Integer.parseInt(parts[1]) > asking && (newest == null || Integer.parseInt(parts[1]) > Integer.parseInt(newest[1]))) {
				newest = parts;
			}
		}
		String reply = newest == null ? "# no build newer than " + asking + "\n" : "version=" + newest[0] + "\nbuild=" + newest[1] + "\ndate=" + newest[2]
				+ "\nmessage=Build " + newest[1] + " of version " + newest[0] + ", released " + newest[2] + ".\n";
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void close() {
		http.stop(0);
	}
}
