package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import github.enterprise.EnterpriseServer;

/**
 * Hosted pull requests against the GitHub Enterprise replacement in stubs/, started on a free port:
 * a user adds the account and works with its repositories and pull requests.
 */
class PullRequestTest extends GuiTest {

	private static final String TOKEN = "t0ken";

	@TempDir
	Path server;

	@TempDir
	Path work;

	private EnterpriseServer enterprise;

	@BeforeEach
	void startServer() throws Exception {
		Path bare = Files.createDirectories(server.resolve("alice")).resolve("demo.git");
		git(server, "init", "-q", "--bare", "-b", "main", bare.toString());
		git(repositoryWithHistory(work), "push", "-q", bare.toString(), "main");
		enterprise = new EnterpriseServer(server, "alice", TOKEN, 0);
	}

	@AfterEach
	void stopServer() {
		enterprise.close();
	}

	/** Preferences > Hosting Providers > Add...: a GitHub Enterprise account with the server's URL and token. */
	private List<String> account(String... more) {
		List<String> steps = new ArrayList<>(List.of("menu Edit/Preferences", "shell Preferences", "select Hosting Providers", "press Add...",
				"shell Add Hosting Provider", "check Use a GitHub Enterprise instance", "text 0 " + TOKEN, "text 1 " + enterprise.url(), "press Add",
				"see Retype Again", "text 0 master1", "text 1 master1", "press OK", "shell Preferences", "see GitHub Enterprise", "press OK"));
		steps.addAll(List.of(more));
		return steps;
	}

	@Test
	void cloneFromTheAccountsRepositoryList() throws Exception {
		List<String> steps = new ArrayList<>(List.of("press Cancel"));
		steps.addAll(account("menu Repository/Clone...", "choose Provider/GitHub Enterprise...", "see alice/demo", "press Select", "press Next >",
				"see Customize how and what to clone", "press Next >",
				"see Specify the local directory for the new repository", "press Finish", "file " + home.resolve("demo/a.txt") + " second line",
				"see demo (main)"));
		// A wrong token first: the server's refusal shows, and the right token is taken after it.
		steps.set(steps.indexOf("text 0 " + TOKEN), "text 0 wrong");
		steps.addAll(steps.indexOf("see Retype Again") + 4, List.of("see Server returned HTTP response code: 401", "press OK", "text 0 " + TOKEN, "press Add"));
		play(steps);
		assertTrue(Files.readString(home.resolve("demo/.git/config")).contains(enterprise.url() + "/alice/demo.git"));
	}

	/** A user's clone of the server's repository in the home, with the branches pushed (one commit each, on main). */
	private Path cloneWithPushedBranches(String... branches) throws Exception {
		Path dir = home.resolve("demo");
		String credentials = "credential.helper=!f() { echo username=alice; echo password=" + TOKEN + "; }; f";
		git(home, "-c", credentials, "clone", "-q", enterprise.url() + "/alice/demo.git", dir.toString());
		for (String branch : branches) {
			git(dir, "checkout", "-q", "-b", branch, "main");
			Files.writeString(dir.resolve("a.txt"), "first line\nsecond line\n" + branch + " line\n");
			git(dir, "commit", "-q", "-a", "-m", branch + " work");
			git(dir, "-c", credentials, "push", "-q", "-u", "origin", branch);
		}
		git(dir, "checkout", "-q", "main");
		return dir;
	}

	/** The server's answer to a call of its API on the repository, as another user of the server makes it. */
	private Object api(String method, String path, String body) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(enterprise.url() + "/api/v3/repos/alice/demo/" + path))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((TOKEN + ":").getBytes(StandardCharsets.UTF_8)))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
		String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		return answer.isEmpty() ? null : new JSONParser().parse(answer);
	}

	/** The account, then the repository's log window (a second start hands it on), its pull requests synced and the first fetched. */
	private List<String> fetched(Path dir, String... more) {
		List<String> steps = account("start --log " + dir, "see Commits", "menu Review/Sync", "expand Pull Requests", "pick #1:", "popup Fetch Pull Request",
				"see [pulls/");
		steps.addAll(List.of(more));
		return steps;
	}

	@Test
	void createPullRequestFromAPushedBranch() throws Exception {
		Path dir = cloneWithPushedBranches("feature");
		play(account("start --log " + dir, "see Commits", "pick feature", "menu Review/Create Pull Request...", "text 0 Add feature line", "press Create",
				"expand Pull Requests", "see #1: demo/feature ⇒ main: Add feature line", "menu Review/Create Pull Request...",
				"text 0 Add feature line again", "press Create", "see A pull request already exists for alice:feature."), "--open", dir.toString());
		JSONObject pull = (JSONObject) ((JSONArray) api("GET", "pulls", null)).get(0);
		assertEquals("Add feature line|feature|main", pull.get("title") + "|" + ((JSONObject) pull.get("head")).get("ref") + "|" + ((JSONObject) pull.get("base")).get("ref"));
	}

	@Test
	void theAccountsTokenIsKeptForTheNextStart() throws Exception {
		Path dir = cloneWithPushedBranches("feature", "other");
		api("POST", "pulls", "{\"title\": \"Add other line\", \"head\": \"other\", \"base\": \"main\"}");
		List<String> first = new ArrayList<>(EVALUATION_SETUP);
		first.addAll(account("menu Repository/Exit"));
		playAgain(first, "--open", dir.toString());
		assertTrue(Files.exists(home.resolve(SETTINGS + "/passwords")));
		// Once #1 is fetched, another user opens #2 on the server.
		Path opened = home.resolve("opened.txt");
		Thread other = new Thread(() -> {
			try {
				for (long end = System.currentTimeMillis() + 300_000; commits(dir, "--glob=refs/pulls").isEmpty() && System.currentTimeMillis() < end; Thread.sleep(300)) {
					// Fetch Pull Request not done yet.
				}
				api("POST", "pulls", "{\"title\": \"Add feature line\", \"head\": \"feature\", \"base\": \"main\"}");
				Files.writeString(opened, "#2");
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		other.setDaemon(true);
		other.start();
		// Sync asks for the master password once: Fetch and Create after it do not ask again. The Branches view's
		// Sync button brings #2 in and keeps #1 selected, so Reject acts on it; pressed again, the rejected one goes.
		String output = playAgain(List.of("see demo (main)", "start --log " + dir, "see Commits", "menu Review/Sync", "see Enter the master password", "text 0 master1",
				"press OK", "activate Commits", "expand Pull Requests", "pick #1:", "popup Fetch Pull Request", "git " + dir + " log -1 --format=%s --glob=refs/pulls = Pull Request #1: Add other line",
				"pick #1:", "file " + opened + " #2", "click Refresh GitHub pull requests", "see #2:", "popup Reject Pull Request...", "text 0 Not needed any more", "press Reject",
				"click Refresh GitHub pull requests", "unseen #1:", "see #2:", "pick other", "menu Review/Create Pull Request...", "text 0 Add other line again", "press Create", "see #3:"),
				"--open", dir.toString());
		assertTrue(output.contains("SCRIPT DONE"), output);
		assertEquals("closed|open|Add other line again", ((JSONObject) api("GET", "pulls/1", null)).get("state") + "|" + ((JSONObject) api("GET", "pulls/2", null)).get("state") + "|"
				+ ((JSONObject) api("GET", "pulls/3", null)).get("title"));
	}

	@Test
	void syncShowsAPullRequestAndFetchFetchesItsMerge() throws Exception {
		Path dir = cloneWithPushedBranches("feature");
		api("POST", "pulls", "{\"title\": \"Add feature line\", \"head\": \"feature\", \"base\": \"main\"}");
		play(fetched(dir, "git " + dir + " log -1 --format=%s%n%P --glob=refs/pulls = Pull Request #1: Add feature line|" + commits(dir, "main", "feature")),
				"--open", dir.toString());
	}

	@Test
	void mergeOnTheServerAndTheLocalBranchFollows() throws Exception {
		Path dir = cloneWithPushedBranches("feature");
		api("POST", "pulls", "{\"title\": \"Add feature line\", \"head\": \"feature\", \"base\": \"main\"}");
		play(fetched(dir, "pick #1:", "popup Merge Pull Request...", "radio Merge on GitHub Server", "press Merge",
				"git " + dir + " log -1 --format=%s main = Merge pull request #1 from alice/feature"), "--open", dir.toString());
		assertEquals(commits(server.resolve("alice/demo.git"), "main"), commits(dir, "main"));
		assertEquals("closed", ((JSONObject) api("GET", "pulls/1", null)).get("state"));
	}

	@Test
	void rejectClosesAPullRequestWithAComment() throws Exception {
		Path dir = cloneWithPushedBranches("feature", "other");
		api("POST", "pulls", "{\"title\": \"Add feature line\", \"head\": \"feature\", \"base\": \"main\"}");
		api("POST", "pulls", "{\"title\": \"Add other line\", \"head\": \"other\", \"base\": \"main\"}");
		// The pull request selected before Sync stays selected, so Fetch acts on it.
		play(fetched(dir, "pick #1:", "popup Reject Pull Request...", "text 0 Not needed any more", "press Reject", "pick #2:", "menu Review/Sync", "unseen #1:",
				"popup Fetch Pull Request", "git " + dir + " log --format=%s --glob=refs/pulls --grep=#2: = Pull Request #2: Add other line"), "--open", dir.toString());
		assertEquals("closed", ((JSONObject) api("GET", "pulls/1", null)).get("state"));
		assertEquals("Not needed any more", ((JSONObject) ((JSONArray) api("GET", "issues/1/comments", null)).get(0)).get("body"));
	}

	@Test
	void reviewCommentOnAChangedLine() throws Exception {
		Path dir = cloneWithPushedBranches("feature");
		api("POST", "pulls", "{\"title\": \"Add a line\", \"head\": \"feature\", \"base\": \"main\"}");
		// Ticked, the pull request's merge joins the commit list (four rows) on top.
		play(fetched(dir, "pick #1:", "popup Toggle", "row 3", "row 0", "see Pull Request #1: Add a line", "focus feature line", "keymenu Add GitHub Comment...",
				"text 0 Please add a test", "press Add Comment", "menu Window/Comments", "see Please add a test"), "--open", dir.toString());
		JSONObject comment = (JSONObject) ((JSONArray) api("GET", "pulls/1/comments", null)).get(0);
		assertEquals("Please add a test|a.txt|3", comment.get("body") + "|" + comment.get("path") + "|" + comment.get("position"));
	}

	/** The commits the refs point at, as git log's %P shows parents. */
	private static String commits(Path dir, String... refs) throws Exception {
		List<String> command = new ArrayList<>(List.of("git", "-C", dir.toString(), "rev-parse"));
		command.addAll(List.of(refs));
		return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().replace("\n", " ");
	}
}
