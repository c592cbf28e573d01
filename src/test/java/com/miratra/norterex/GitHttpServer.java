package com.miratra.norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: serves the git repositories below a directory over HTTP on this machine through
 * {@code git http-backend}, to one user with a password (Basic authentication).
 */
final class GitHttpServer implements AutoCloseable {

	private final HttpServer server;

	GitHttpServer(Path root, String user, String password) throws IOException {
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"git\"");
					exchange.sendResponseHeaders(401, -1);
					return;
				}
				serve(exchange, root, user);
			}
		});
		server.start();
	}

	String url(String repository) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + repository;
	}

	/** Runs git http-backend as a CGI program for the request and passes its answer on. */
	private static void serve(HttpExchange exchange, Path root, String user) throws IOException {
		ProcessBuilder builder = new ProcessBuilder("git", "http-backend");
		Map<String, String> env = builder.environment();
		env.put("GIT_PROJECT_ROOT", root.toString());
		env.put("GIT_HTTP_EXPORT_ALL", "1");
		env.put("REMOTE_USER", user);
		env.put("REQUEST_METHOD", exchange.getRequestMethod());
		env.put("PATH_INFO", exchange.getRequestURI().getPath());
		env.put("QUERY_STRING", exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		env.put("CONTENT_TYPE", type == null ? "" : type);
		String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
		if (encoding != null) {
			env.put("HTTP_CONTENT_ENCODING", encoding);
		}
		Process backend = builder.start();
		try (InputStream body = exchange.getRequestBody()) {
			body.transferTo(backend.getOutputStream());
		}
		backend.getOutputStream().close();
		byte[] answer = backend.getInputStream().readAllBytes();
		int split = indexOf(answer, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		int status = 200;
		for (String header : new String(answer, 0, split, StandardCharsets.ISO_8859_1).split("\r\n")) {
			String[] nameAndValue = header.split(":\\s*", 2);
			if (nameAndValue[0].equalsIgnoreCase("Status")) {
				status = Integer.parseInt(nameAndValue[1].substring(0, 3));
			}
			else if (nameAndValue.length == 2) {
				exchange.getResponseHeaders().add(nameAndValue[0], nameAndValue[1]);
			}
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(answer, split + 4, answer.length - split - 4);
		exchange.sendResponseHeaders(status, content.size() == 0 ? -1 : content.size());
		content.writeTo(exchange.getResponseBody());
	}

	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		throw new IllegalStateException("no CGI header end");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
