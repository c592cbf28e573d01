/*
 * Stand-in for a GitHub Enterprise server, which cannot be reached here: a small working
 * replacement of the part of its REST API (v3) that the program calls, and of its git hosting.
 * It serves the bare repositories below a folder (OWNER/NAME.git) over http on 127.0.0.1:
 * git through `git http-backend` under /github/OWNER/NAME.git, the API under /github/api/v3
 * (the account's Server URL is http://127.0.0.1:PORT/github). Pull requests and comments are kept
 * in memory; a merge merges the head into the base branch in the bare repository. One user (the
 * login given) signs in with its token (Basic authentication, the token as user or password).
 * Start: java -cp CLASSPATH github.enterprise.EnterpriseServer REPOSITORIES LOGIN TOKEN [PORT]
 */
package github.enterprise;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class EnterpriseServer implements AutoCloseable {

	public static void main(String[] args) throws IOException {
		EnterpriseServer server = new EnterpriseServer(Path.of(args[0]).toAbsolutePath(), args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 0);
		System.out.println("Server URL: " + server.url());
	}

	private static final String PREFIX = "/github";
	private static final String API = PREFIX + "/api/v3/";

	private final Path root;
	private final String login;
	private final String token;
	private final HttpServer http;
	private final Map<String, Map<Long, Pull>> pulls = new LinkedHashMap<>();
	private final Map<String, Map<Long, JSONObject>> comments = new LinkedHashMap<>();
	private long lastId;

	/** A pull request; its branches' commits are read from the repositories while it is open. */
	private static final class Pull {
		long id;
		long number;
		String title;
		String body;
		String state = "open";
		boolean merged;
		String user;
		String base;
		String headOwner;
		String head;
		String baseSha;
		String headSha;
		String created;
		String updated;
	}

	/** An answer with a status other than 200. */
	private static final class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public EnterpriseServer(Path root, String login, String token, int port) throws IOException {
		this.root = root;
		this.login = login;
		this.token = token;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(PREFIX + "/", exchange -> {
			try (exchange) {
				String path = exchange.getRequestURI().getPath();
				if (!signedIn(exchange.getRequestHeaders().getFirst("Authorization"))) {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"GitHub\"");
					send(exchange, 401, message("Bad credentials"));
				}
				else if (path.startsWith(API)) {
					api(exchange, path.substring(API.length()));
				}
				else {
					git(exchange, path.substring(PREFIX.length()));
				}
			}
			catch (RuntimeException e) {
				e.printStackTrace();
				throw e;
			}
		});
		http.start();
	}

	/** The account's Server URL; the API is below it at api/v3. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
	}

	@Override
	public void close() {
		http.stop(0);
	}

	private boolean signedIn(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return false;
		}
		String[] userAndPassword = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		return userAndPassword[0].equals(token) || userAndPassword.length == 2 && userAndPassword[1].equals(token);
	}

	private synchronized void api(HttpExchange exchange, String path) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			JSONObject input = new JSONObject();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (body.length > 0) {
				input = (JSONObject) new JSONParser().parse(new String(body, StandardCharsets.UTF_8));
			}
			String[] p = path.split("/");
			if (path.equals("user")) {
				JSONObject user = user(login);
				send(exchange, 200, user);
			}
			else if (path.equals("user/repos")) {
				JSONArray all = new JSONArray();
				try (Stream<Path> owners = Files.list(root)) {
					for (Path owner : (Iterable<Path>) owners.sorted()::iterator) {
						try (Stream<Path> names = Files.list(owner)) {
							for (Path name : (Iterable<Path>) names.sorted()::iterator) {
								if (name.getFileName().toString().endsWith(".git")) {
									all.add(repository(exchange, owner.getFileName().toString(), name.getFileName().toString().replaceFirst("\\.git$", "")));
								}
							}
						}
					}
				}
				page(exchange, all);
			}
			else if (path.equals("user/starred")) {
				// No repository is starred: the program never stars one.
				page(exchange, new JSONArray());
			}
			else if (p.length >= 3 && p[0].equals("repos")) {
				repos(exchange, method, p[1], p[2], String.join("/", List.of(p).subList(3, p.length)), input);
			}
			else {
				throw new Failure(404, "Not Found");
			}
		}
		catch (Failure e) {
			send(exchange, e.status, message(e.getMessage()));
		}
		catch (ParseException | ClassCastException e) {
			send(exchange, 400, message("Problems parsing JSON"));
		}
	}

	private void repos(HttpExchange exchange, String method, String owner, String name, String rest, JSONObject input) throws IOException, Failure {
		String key = owner + "/" + name;
		Path dir = directory(owner, name);
		Map<Long, Pull> repoPulls = pulls.computeIfAbsent(key, k -> new LinkedHashMap<>());
		Map<Long, JSONObject> repoComments = comments.computeIfAbsent(key, k -> new LinkedHashMap<>());
		String[] p = rest.isEmpty() ? new String[0] : rest.split("/");
		if (p.length == 0 && method.equals("GET")) {
			send(exchange, 200, repository(exchange, owner, name));
		}
		else if (p.length == 2 && p[0].equals("collaborators")) {
			send(exchange, p[1].equals(login) ? 204 : 404, p[1].equals(login) ? null : message("Not Found"));
		}
		else if (rest.equals("pulls") && method.equals("GET")) {
			String state = query(exchange, "state", "open");
			JSONArray all = new JSONArray();
			for (Pull pull : repoPulls.values()) {
				if (state.equals("all") || pull.state.equals(state)) {
					all.add(pull(exchange, owner, name, pull));
				}
			}
			page(exchange, all);
		}
		else if (rest.equals("pulls") && method.equals("POST")) {
			send(exchange, 201, pull(exchange, owner, name, create(owner, name, repoPulls, input)));
		}
		else if (p.length == 2 && p[0].equals("pulls") && !p[1].equals("comments")) {
			Pull pull = find(repoPulls, p[1]);
			if (!method.equals("GET")) {
				update(owner, name, pull, input);
			}
			send(exchange, 200, pull(exchange, owner, name, pull));
		}
		else if (p.length == 3 && p[0].equals("pulls") && p[2].equals("merge") && method.equals("PUT")) {
			send(exchange, 200, merge(owner, name, find(repoPulls, p[1]), input));
		}
		else if (p.length == 3 && p[2].equals("comments") && method.equals("POST") && (p[0].equals("pulls") || p[0].equals("issues") || p[0].equals("commits"))) {
			String about = p[0].equals("commits") ? commit(dir, p[1]) : Long.toString(find(repoPulls, p[1]).number);
			JSONObject comment = comment(exchange, owner, name, p[0], about, input);
			repoComments.put((Long) comment.get("id"), comment);
			send(exchange, 201, comment);
		}
		else if ((p.length == 3 && p[2].equals("comments") || p.length == 1 && p[0].equals("comments") || rest.equals("pulls/comments")) && method.equals("GET")) {
			JSONArray all = new JSONArray();
			for (JSONObject comment : repoComments.values()) {
				if (p.length == 3 ? p[1].equals(comment.get(p[0].equals("commits") ? "commit_id" : "number")) && kind(comment).equals(p[0])
						: kind(comment).equals(p.length == 1 ? "commits" : "pulls")) {
					all.add(shown(comment));
				}
			}
			page(exchange, all);
		}
		else if (p.length >= 2 && p[p.length - 2].equals("comments") && (p.length == 2 || p[0].equals("pulls") || p[0].equals("issues"))) {
			JSONObject comment = repoComments.get(Long.parseLong(p[p.length - 1]));
			if (comment == null || !kind(comment).equals(p.length == 2 ? "commits" : p[0])) {
				throw new Failure(404, "Not Found");
			}
			if (method.equals("DELETE")) {
				repoComments.remove(comment.get("id"));
				send(exchange, 204, null);
				return;
			}
			if (!method.equals("GET")) {
				comment.put("body", required(input, "body"));
				comment.put("updated_at", now());
			}
			send(exchange, 200, shown(comment));
		}
		else {
			throw new Failure(404, "Not Found");
		}
	}

	private Pull create(String owner, String name, Map<Long, Pull> repoPulls, JSONObject input) throws IOException, Failure {
		Pull pull = new Pull();
		pull.title = required(input, "title");
		pull.body = (String) input.get("body");
		pull.base = required(input, "base");
		String head = required(input, "head");
		pull.headOwner = head.contains(":") ? head.substring(0, head.indexOf(':')) : owner;
		pull.head = head.substring(head.indexOf(':') + 1);
		branch(owner, name, pull.base);
		branch(pull.headOwner, name, pull.head);
		for (Pull other : repoPulls.values()) {
			if (other.state.equals("open") && other.base.equals(pull.base) && other.head.equals(pull.head) && other.headOwner.equals(pull.headOwner)) {
				throw new Failure(422, "A pull request already exists for " + pull.headOwner + ":" + pull.head + ".");
			}
		}
		pull.id = ++lastId;
		pull.number = repoPulls.size() + 1;
		pull.user = login;
		pull.created = pull.updated = now();
		repoPulls.put(pull.number, pull);
		return pull;
	}

	private void update(String owner, String name, Pull pull, JSONObject input) throws IOException, Failure {
		if (input.get("title") != null) {
			pull.title = (String) input.get("title");
		}
		if (input.get("body") != null) {
			pull.body = (String) input.get("body");
		}
		if ("closed".equals(input.get("state")) && pull.state.equals("open")) {
			freeze(owner, name, pull);
		}
		else if ("open".equals(input.get("state")) && !pull.merged) {
			pull.state = "open";
		}
		pull.updated = now();
	}

	/** Merges the head into the base branch in the base repository, as a merge commit. */
	private JSONObject merge(String owner, String name, Pull pull, JSONObject input) throws IOException, Failure {
		if (!pull.state.equals("open")) {
			throw new Failure(405, "Pull Request is not mergeable");
		}
		Path dir = directory(owner, name);
		String base = branch(owner, name, pull.base);
		String head = branch(pull.headOwner, name, pull.head);
		if (input.get("sha") != null && !head.equals(input.get("sha"))) {
			throw new Failure(409, "Head branch was modified. Review and try the merge again.");
		}
		run(dir, "fetch", "-q", directory(pull.headOwner, name).toString(), "+refs/heads/" + pull.head + ":refs/pull/" + pull.number + "/head");
		String[] tree = {null};
		if (gitExit(dir, tree, "merge-tree", "--write-tree", base, head) != 0) {
			throw new Failure(405, "Merge conflict");
		}
		String title = input.get("commit_title") != null ? (String) input.get("commit_title") : "Merge pull request #" + pull.number + " from " + pull.headOwner + "/" + pull.head;
		String message = input.get("commit_message") != null ? (String) input.get("commit_message") : pull.title;
		String commit = run(dir, "commit-tree", tree[0].lines().findFirst().orElseThrow(), "-p", base, "-p", head, "-m", title, "-m", message).trim();
		run(dir, "update-ref", "refs/heads/" + pull.base, commit, base);
		freeze(owner, name, pull);
		pull.merged = true;
		JSONObject result = new JSONObject();
		result.put("sha", commit);
		result.put("merged", true);
		result.put("message", "Pull Request successfully merged");
		return result;
	}

	/** Closes the pull request, keeping the commits its branches point at now. */
	private void freeze(String owner, String name, Pull pull) throws IOException, Failure {
		pull.baseSha = branch(owner, name, pull.base);
		pull.headSha = branch(pull.headOwner, name, pull.head);
		pull.state = "closed";
		pull.updated = now();
	}

	private JSONObject comment(HttpExchange exchange, String owner, String name, String kind, String about, JSONObject input) throws Failure {
		JSONObject comment = new JSONObject();
		comment.put("id", ++lastId);
		comment.put("body", required(input, "body"));
		comment.put("user", user(login));
		comment.put("created_at", now());
		comment.put("updated_at", comment.get("created_at"));
		String repoUrl = base(exchange) + API + "repos/" + owner + "/" + name;
		if (kind.equals("issues")) {
			comment.put("issue_url", repoUrl + "/issues/" + about);
			comment.put("number", about);
			return comment;
		}
		comment.put("path", kind.equals("pulls") ? required(input, "path") : input.get("path"));
		if (kind.equals("pulls")) {
			required(input, "position");
		}
		comment.put("position", input.get("position"));
		comment.put("line", input.get("line"));
		if (kind.equals("pulls")) {
			comment.put("commit_id", required(input, "commit_id"));
			comment.put("pull_request_url", repoUrl + "/pulls/" + about);
			comment.put("number", about);
		}
		else {
			comment.put("commit_id", about);
		}
		return comment;
	}

	/** The comment's kind, by the resource it belongs to: pulls (review), issues or commits. */
	private static String kind(JSONObject comment) {
		return comment.containsKey("issue_url") ? "issues" : comment.containsKey("pull_request_url") ? "pulls" : "commits";
	}

	/** The comment as answered: without the number it is filed under. */
	private static JSONObject shown(JSONObject comment) {
		JSONObject copy = new JSONObject(comment);
		copy.remove("number");
		return copy;
	}

	private JSONObject pull(HttpExchange exchange, String owner, String name, Pull pull) throws IOException, Failure {
		JSONObject json = new JSONObject();
		json.put("id", pull.id);
		json.put("number", pull.number);
		json.put("title", pull.title);
		json.put("body", pull.body);
		json.put("state", pull.state);
		json.put("merged", pull.merged);
		json.put("user", user(pull.user));
		json.put("created_at", pull.created);
		json.put("updated_at", pull.updated);
		json.put("base", end(exchange, owner, name, pull.base, pull.baseSha));
		json.put("head", end(exchange, pull.headOwner, name, pull.head, pull.headSha));
		return json;
	}

	private JSONObject end(HttpExchange exchange, String owner, String name, String branch, String sha) throws IOException, Failure {
		JSONObject json = new JSONObject();
		json.put("label", owner + ":" + branch);
		json.put("ref", branch);
		json.put("sha", sha != null ? sha : branch(owner, name, branch));
		json.put("user", user(owner));
		json.put("repo", repository(exchange, owner, name));
		return json;
	}

	private JSONObject repository(HttpExchange exchange, String owner, String name) throws IOException, Failure {
		Path dir = directory(owner, name);
		String head = run(dir, "symbolic-ref", "--short", "HEAD").trim();
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("full_name", owner + "/" + name);
		json.put("owner", user(owner));
		json.put("private", false);
		json.put("clone_url", base(exchange) + PREFIX + "/" + owner + "/" + name + ".git");
		json.put("master_branch", head);
		json.put("default_branch", head);
		return json;
	}

	private static JSONObject user(String login) {
		JSONObject json = new JSONObject();
		json.put("login", login);
		return json;
	}

	private Path directory(String owner, String name) throws Failure {
		Path dir = root.resolve(owner).resolve(name + ".git");
		if (owner.contains("..") || name.contains("..") || !Files.isDirectory(dir)) {
			throw new Failure(404, "Not Found");
		}
		return dir;
	}

	/** The commit a branch points at. */
	private String branch(String owner, String name, String branch) throws IOException, Failure {
		String[] sha = {null};
		if (gitExit(directory(owner, name), sha, "rev-parse", "--verify", "-q", "refs/heads/" + branch + "^{commit}") != 0) {
			throw new Failure(422, "Validation Failed: no branch " + owner + ":" + branch);
		}
		return sha[0].trim();
	}

	private String commit(Path dir, String sha) throws IOException, Failure {
		String[] full = {null};
		if (gitExit(dir, full, "rev-parse", "--verify", "-q", sha + "^{commit}") != 0) {
			throw new Failure(422, "Validation Failed: no commit " + sha);
		}
		return full[0].trim();
	}

	private static Pull find(Map<Long, Pull> repoPulls, String number) throws Failure {
		Pull pull = number.matches("\\d+") ? repoPulls.get(Long.parseLong(number)) : null;
		if (pull == null) {
			throw new Failure(404, "Not Found");
		}
		return pull;
	}

	private static String required(JSONObject input, String key) throws Failure {
		Object value = input.get(key);
		if (value == null) {
			throw new Failure(422, "Validation Failed: " + key + " is missing");
		}
		return value instanceof String ? (String) value : value.toString();
	}

	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private String run(Path dir, String... args) throws IOException, Failure {
		String[] output = {null};
		if (gitExit(dir, output, args) != 0) {
			throw new Failure(500, "git " + args[0] + " failed: " + output[0]);
		}
		return output[0];
	}

	private int gitExit(Path dir, String[] output, String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of("git", "-c", "user.name=" + login, "-c", "user.email=" + login + "@127.0.0.1"));
		command.addAll(List.of(args));
		Process git = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		output[0] = new String(git.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			return git.waitFor();
		}
		catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static String query(HttpExchange exchange, String name, String otherwise) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return otherwise;
	}

	private static String base(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	/** Answers one page of the list (per_page, page), with a Link to the next page if there is one. */
	private static void page(HttpExchange exchange, JSONArray all) throws IOException {
		int perPage = Math.min(100, Integer.parseInt(query(exchange, "per_page", "30")));
		int page = Integer.parseInt(query(exchange, "page", "1"));
		JSONArray part = new JSONArray();
		part.addAll(all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage)));
		if (page * perPage < all.size()) {
			String query = exchange.getRequestURI().getRawQuery();
			query = query == null ? "" : query.replaceAll("(^|&)page=\\d+", "");
			String next = base(exchange) + exchange.getRequestURI().getPath() + "?" + (query.isEmpty() ? "" : query.replaceFirst("^&", "") + "&") + "page=" + (page + 1);
			exchange.getResponseHeaders().add("Link", "<" + next + ">; rel=\"next\"");
		}
		send(exchange, 200, part);
	}

	private static JSONObject message(String text) {
		JSONObject json = new JSONObject();
		json.put("message", text);
		return json;
	}

	private static void send(HttpExchange exchange, int status, Object json) throws IOException {
		byte[] bytes = json == null ? new byte[0] : (json instanceof JSONArray ? ((JSONArray) json).toJSONString() : ((JSONObject) json).toJSONString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** Runs git http-backend as a CGI program for a fetch or push and passes its answer on. */
	private void git(HttpExchange exchange, String path) throws IOException {
		ProcessBuilder builder = new ProcessBuilder("git", "http-backend");
		Map<String, String> env = builder.environment();
		env.put("GIT_PROJECT_ROOT", root.toString());
		env.put("GIT_HTTP_EXPORT_ALL", "1");
		env.put("REMOTE_USER", login);
		env.put("REQUEST_METHOD", exchange.getRequestMethod());
		env.put("PATH_INFO", path);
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
		int split = new String(answer, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n");
		int status = 200;
		for (String header : new String(answer, 0, Math.max(split, 0), StandardCharsets.ISO_8859_1).split("\r\n")) {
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
}
