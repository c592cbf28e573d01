package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Mercurial and SVN jobs as a new user runs them: an hg repository with two branches, a bookmark,
 * a tag and a merge, opened in the project window.
 */
class HgSvnTest extends GuiTest {

	@BeforeEach
	void debianHg() {
		// Debian's hg is newer than the highest version the program takes by default.
		systemProperties.put("norterex.hg.executable.maxVersion", "9.9");
	}

	@Test
	void taggedRepositoryShowsItsBranchesAndTags() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		play(List.of("see mark (on 4:", "expand Branches", "see feature 1>", "expand Tags", "select v1"), "--open", repo.toString());
	}

	@Test
	void commitTakesTheTypedMessage() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		Files.writeString(repo.resolve("a.txt"), "changed\n");
		// A directory that Add or Create... initializes as Mercurial has no changeset; its first commit shows.
		Path fresh = Files.createDirectories(home.resolve("fresh"));
		Files.writeString(fresh.resolve("new.txt"), "new\n");
		// Amend is offered on the head (tip, 'Added tag v1') and rewrites it.
		play(List.of("see mark", "menu Local/Commit...", "shell Commit", "check Amend", "styled 0 fixed a", "press Commit",
				"file " + repo.resolve(".hg/last-message.txt") + " fixed a", "menu Repository/Add or Create...", "combo 0 " + fresh, "press OK",
				"press Mercurial", "select new.txt", "menu Local/Commit...", "shell Commit", "styled 0 first", "press Commit",
				"file " + fresh.resolve(".hg/undo.desc") + " 0", "see fresh (default, rev."), "--open", repo.toString());
		assertEquals("4 fixed a .hgtags a.txt", hg(repo, "log", "-l", "1", "-T", "{rev} {desc} {files}"));
		assertEquals("first", hg(fresh, "log", "-T", "{desc}"));
	}

	@Test
	void addBranchMakesAHeavyWeightBranch() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		// Add Tag offers the existing tags (v1) and tags the working copy's parent.
		play(List.of("see mark", "menu Branch/Add Tag...", "item 0 v1", "combo 0 v2", "press Add Tag", "file " + repo.resolve(".hgtags") + " v2",
				"menu Branch/Add Branch...", "combo 0 topic", "radio Branch (heavy-weight)", "press Add Branch",
				"file " + repo.resolve(".hg/branch") + " topic"), "--open", repo.toString());
		assertEquals("topic", hg(repo, "branch").trim());
		assertTrue(hg(repo, "tags").contains("v2"));
	}

	@Test
	void shelveWithTheBuiltInShelve() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		Files.writeString(repo.resolve("a.txt"), "changed\n");
		play(List.of("see mark", "menu Local/Stash All...", "shell Stash", "combo 0 parked", "press Stash",
				"file " + repo.resolve(".hg/shelved/parked.patch") + " changed"), "--open", repo.toString());
		assertTrue(hg(repo, "shelve", "--list").startsWith("parked"));
		assertEquals("", hg(repo, "status", "-m"));
	}

	@Test
	void updateToAPickedCommit() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		// The chooser lists the commits again when it is opened a second time.
		play(List.of("see mark", "menu Branch/Update...", "shell Update", "commit feature work", "press Cancel",
				"menu Branch/Update...", "shell Update", "commit feature work", "press Update",
				"file " + repo.resolve(".hg/branch") + " feature"), "--open", repo.toString());
		assertEquals("1", hg(repo, "id", "-n").trim());
	}

	@Test
	void mergeWithAHeadTickedInTheBranchesPicker() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		// A new head of feature: the chooser lists it once feature is ticked in its Branches... picker.
		hg(repo, "update", "-q", "feature");
		Files.writeString(repo.resolve("b.txt"), "b\nmore\n");
		hg(repo, "commit", "-q", "-m", "feature more");
		// Another head of the current branch: the picked revision is merged with the log's choice, then the other head, preselected, with no row picked.
		hg(repo, "update", "-q", "-r", "3");
		Files.writeString(repo.resolve("c.txt"), "c\n");
		hg(repo, "commit", "-q", "-A", "-m", "other head");
		hg(repo, "update", "-q", "mark");
		play(List.of("see mark", "menu Branch/Merge...", "shell Merge", "radio Merge current head with revision", "press Branches...", "expand Branches",
				"tick feature", "press Close", "commit feature more", "press Merge", "see merging", "menu Local/Commit...", "shell Commit", "styled 0 merged",
				"press Commit", "file " + repo.resolve(".hg/undo.desc") + " 7", "unseen merging", "menu Branch/Merge...", "shell Merge", "press Merge", "see merging",
				"menu Local/Commit...", "shell Commit", "styled 0 merged head", "press Commit", "file " + repo.resolve(".hg/undo.desc") + " 8"), "--open", repo.toString());
		assertEquals("merged 4 5", hg(repo, "log", "-r", "7", "-T", "{desc} {p1rev} {p2rev}"));
		assertEquals("merged head 7 6", hg(repo, "log", "-r", "tip", "-T", "{desc} {p1rev} {p2rev}"));
	}

	@Test
	void closeThePickedBranch() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		play(List.of("see mark", "expand Branches", "pick feature", "menu Branch/Close...", "press Close Branch", "see Closed Heads"), "--open", repo.toString());
		assertEquals("feature", hg(repo, "log", "-r", "closed()", "-T", "{branch}"));
	}

	@Test
	void refreshWithAFileSelected() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		Files.writeString(repo.resolve("a.txt"), "changed\n");
		play(List.of("see mark", "select a.txt", "menu View/Refresh", "select a.txt", "menu View/Refresh", "see a.txt"), "--open", repo.toString());
	}

	@Test
	void logWindowShowsThePickedCommitsFiles() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		// The commits below one whose message has several lines are listed too.
		Files.writeString(repo.resolve("c.txt"), "c\n");
		hg(repo, "commit", "-q", "-A", "-m", "several\nlines");
		// The picked commit stays selected, with its files, when a refresh builds the graph anew. The filter hides the commits
		// that don't match, the message shows in Details and is copied; cleared, the filter shows all commits again.
		play(List.of("see mark", "start --log " + repo, "shell Log", "commit feature work", "see b.txt", "menu View/Refresh", "rebuilt", "selected feature work", "see b.txt",
				"text 0 feature", "order feature work", "commit feature work", "menu Edit/Copy Message", "clipboard feature work", "focus feature work",
				"text 0 ", "commit first"), "--open", repo.toString());
	}

	@Test
	void localCloneOfARepositoryMadeByHgInitWithACompletedPath() throws Exception {
		Path plain = Files.createDirectories(home.resolve("plain"));
		hg(plain, "init");
		Files.writeString(plain.resolve("a.txt"), "a\n");
		hg(plain, "commit", "-q", "-A", "-m", "first");
		Path copy = home.resolve("copy");
		play(List.of("radio Clone existing repository", "press Close", "radio Local Git or Mercurial repository", "complete 1 " + home + "/pla",
				"press Next >", "combo 0 " + copy, "press Finish", "file " + copy.resolve(".hg/branch") + " default"));
		assertEquals("first", hg(copy, "log", "-T", "{desc}"));
	}

	@Test
	void fileLogListsTheCommitsOfTheFile() throws Exception {
		Path repo = hgRepository(home.resolve("repo"));
		// An author with a backslash shows as typed, not doubled.
		Files.writeString(repo.resolve("a.txt"), "a\nc\nd\n");
		hg(repo, "commit", "-q", "-u", "CORP\\jdoe", "-m", "third");
		hg(repo, "tag", "v2");
		Files.writeString(repo.resolve("a.txt"), "changed\n");
		// The log of a.txt starts at the working revision, whose a.txt is the one of "third"; Blame shows its window.
		play(List.of("see mark", "select a.txt", "menu Open/Log", "shell Log for a.txt", "activate Log for a.txt", "commit third", "unseen CORP\\\\jdoe",
				"commit second", "commit first", "start --blame " + repo.resolve("a.txt"), "shell Blame for a.txt"), "--open", repo.toString());
	}

	@Test
	void journalDragReordersDraftCommits() throws Exception {
		// Four draft commits; the repository's hgrc enables the MQ and Strip extensions that the rewrite runs.
		Path repo = Files.createDirectories(home.resolve("drafts"));
		hg(repo, "init");
		for (String message : List.of("first", "second", "third", "fourth")) {
			Files.writeString(repo.resolve(message + ".txt"), message + "\n");
			hg(repo, "commit", "-q", "-A", "-m", message);
		}
		Files.writeString(repo.resolve(".hg/hgrc"), "[extensions]\nmq =\nstrip =\n");
		// The notifications covering the Journal's lower rows are dismissed; 'fourth' dragged onto 'second' goes right above it.
		play(List.of("see drafts (default, rev.", "see Don't\u00a0show\u00a0again", "link Don't\u00a0show\u00a0again", "drag 0 2", "order third|fourth|second|first"),
				"--open", repo.toString());
		assertEquals("third fourth second first", hg(repo, "log", "-T", "{desc} ").trim());
		assertEquals("", hg(repo, "status"));
	}

	@Test
	void svnCloneFetchesAllRevisionsBranchesAndTagsThenPullsNewRevisions() throws Exception {
		Path svn = svnRepository(home.resolve("svn"));
		int port = freePort();
		Process server = svnserve(svn, port);
		try {
			Path clone = home.resolve(String.valueOf(port));
			// The clone fetches the trunk's head first, then all revisions in the background and joins them; the tag's ref comes last,
			// and the join ends when it drops the clone's detached state (a start ended before that leaves the join half done).
			play(List.of("radio Clone existing repository", "press Close", "combo 0 svn://127.0.0.1:" + port, "press Next >", "press Finish",
					"git " + clone + " for-each-ref --format=%(refname) = refs/heads/trunk|refs/remote-tags/svn/tags/v1|refs/remotes/svn/branches/feature|refs/remotes/svn/trunk",
					"git " + clone + " rev-list --count --all = 5",
					"git " + clone + " config -f .git/svn/.svngit/svngitkit.config --default none --get detached.detachedState = none",
					"git " + clone + " config core.symlinks = true"));

			// A new SVN revision, pulled in a second start (which asks once more for crash reports).
			Files.writeString(svn.resolveSibling("wc/a.txt"), "one\ntwo\nthree\nfour\n");
			exec(svn.resolveSibling("wc"), "svn", "commit", "-q", "-m", "four from svn");
			playAgain(List.of("menu Remote/Pull...", "press Pull", "git " + clone + " log -1 --format=%s = four from svn"), clone);
		}
		finally {
			server.destroy();
		}
	}

	@Test
	void svnCommitMadeInTheProgramIsPushedBack() throws Exception {
		Path svn = svnRepository(home.resolve("svn"));
		Files.writeString(svn.resolve("conf/svnserve.conf"), "[general]\nanon-access = write\n");
		int port = freePort();
		Process server = svnserve(svn, port);
		try {
			Path clone = home.resolve(String.valueOf(port));
			play(List.of("radio Clone existing repository", "press Close", "combo 0 svn://127.0.0.1:" + port, "press Next >", "press Finish",
					"git " + clone + " rev-list --count --all = 5",
					"git " + clone + " config -f .git/svn/.svngit/svngitkit.config --default none --get detached.detachedState = none"));
			Files.writeString(clone.resolve("a.txt"), "one\ntwo\nthree\nfrom git\n");
			// Push is enabled for the branch one commit ahead of SVN and commits it as a new revision.
			playAgain(List.of("select a.txt", "menu Local/Commit...", "shell Commit", "styled 0 from the program", "press Commit",
					"git " + clone + " log -1 --format=%s = from the program", "menu Remote/Push...", "shell Push", "press Push",
					"git " + clone + " log -1 --format=%s svn/trunk = from the program"), clone);
			assertTrue(exec(home, "svn", "log", "-r", "HEAD", "svn://127.0.0.1:" + port + "/trunk").contains("from the program"));
		}
		finally {
			server.destroy();
		}
	}

	/** Plays the steps in a second start of the program on the repository (it asks once more for crash reports). */
	private void playAgain(List<String> steps, Path repository) throws Exception {
		Path script = home.resolve("again.txt");
		List<String> lines = new ArrayList<>(List.of(EVALUATION_SETUP.get(EVALUATION_SETUP.size() - 2), "press OK"));
		lines.addAll(steps);
		Files.write(script, lines);
		Process process = startClass(GuiScript.class, script.toString(), "--open", repository.toString());
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(output.contains("SCRIPT DONE"), output);
	}

	@Test
	void svnCloneWithAPassword() throws Exception {
		Path svn = svnRepository(home.resolve("svn"));
		Files.writeString(svn.resolve("conf/svnserve.conf"), "[general]\nanon-access = none\nauth-access = write\npassword-db = passwd\n");
		Files.writeString(svn.resolve("conf/passwd"), "[users]\nalice = secret\n");
		int port = freePort();
		Process server = svnserve(svn, port);
		try {
			// The program's Login dialog asks for the SVN user's name and password; the password ticked to be stored
			// goes to the password store under a new master password and is not asked for in the next start's Pull.
			Path clone = home.resolve(String.valueOf(port));
			List<String> first = new ArrayList<>(EVALUATION_SETUP);
			first.addAll(List.of("radio Clone existing repository", "press Close", "combo 0 svn://127.0.0.1:" + port, "press Next >",
					"text 0 alice", "text 1 secret", "check Store password", "press Login", "see Retype Again", "text 0 master1", "text 1 master1", "press OK",
					"press Finish", "git " + clone + " rev-list --count --all = 5",
					"git " + clone + " config -f .git/svn/.svngit/svngitkit.config --default none --get detached.detachedState = none", "menu Repository/Exit"));
			playAgain(first);
			assertTrue(Files.exists(home.resolve(SETTINGS + "/passwords")));
			Files.writeString(svn.resolveSibling("wc/a.txt"), "one\ntwo\nthree\nfour\n");
			exec(svn.resolveSibling("wc"), "svn", "commit", "-q", "-m", "four from svn");
			String output = playAgain(List.of("menu Remote/Pull...", "press Pull", "see Enter the master password", "text 0 master1", "press OK",
					"git " + clone + " log -1 --format=%s = four from svn"), "--open", clone.toString());
			assertTrue(output.contains("SCRIPT DONE"), output);
		}
		finally {
			server.destroy();
		}
	}

	@Test
	void hgCloneOverHttpWithAPassword() throws Exception {
		Path served = hgRepository(home.resolve("served"));
		int port = freePort();
		Process hgServe = new ProcessBuilder("hg", "serve", "-R", served.toString(), "-a", "127.0.0.1", "-p", String.valueOf(port),
				"--config", "web.push_ssl=false", "--config", "web.allow-push=*").redirectErrorStream(true).start();
		com.sun.net.httpserver.HttpServer proxy = passwordProxy(port, "alice", "secret");
		try {
			String url = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
			// The program's Login dialog asks for the name and password; a wrong password asks again.
			play(List.of("radio Clone existing repository", "press Close", "combo 0 " + url, "press Next >", "press Mercurial",
					"text 0 alice", "text 1 wrong", "press Login",
					"see Retype Again", "text 0 master1", "text 1 master1", "press OK", "text 0 alice", "text 1 secret", "press Login",
					"see Specify the local directory", "combo 0 " + home.resolve("copy"), "press Finish", "file " + home.resolve("copy/.hgtags") + " v1"));
			assertTrue(hg(home.resolve("copy"), "log", "-l", "1", "-T", "{desc}").startsWith("Added tag v1"));
		}
		finally {
			proxy.stop(0);
			hgServe.destroy();
		}
	}

	/** Passes the requests of one user with a password (Basic authentication) on to the hg server on the port. */
	static com.sun.net.httpserver.HttpServer passwordProxy(int port, String user, String password) throws Exception {
		String expected = "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		com.sun.net.httpserver.HttpServer proxy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			try (exchange) {
				if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"hg\"");
					exchange.sendResponseHeaders(401, -1);
					return;
				}
				java.net.HttpURLConnection backend = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + port + exchange.getRequestURI()).openConnection();
				backend.setRequestMethod(exchange.getRequestMethod());
				exchange.getRequestHeaders().forEach((name, values) -> {
					if (!List.of("Host", "Authorization", "Content-length", "Connection", "Transfer-encoding").contains(name)) {
						values.forEach(value -> backend.addRequestProperty(name, value));
					}
				});
				if (exchange.getRequestMethod().equals("POST")) {
					backend.setDoOutput(true);
					try (java.io.OutputStream body = backend.getOutputStream()) {
						exchange.getRequestBody().transferTo(body);
					}
				}
				int status = backend.getResponseCode();
				byte[] answer = (status < 400 ? backend.getInputStream() : backend.getErrorStream()).readAllBytes();
				backend.getHeaderFields().forEach((name, values) -> {
					if (name != null && !List.of("Content-Length", "Transfer-Encoding", "Connection").contains(name)) {
						exchange.getResponseHeaders().put(name, values);
					}
				});
				exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
				exchange.getResponseBody().write(answer);
			}
		});
		proxy.start();
		return proxy;
	}

	static int freePort() throws Exception {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/** Debian's svnserve on 127.0.0.1, serving the repository root. */
	static Process svnserve(Path root, int port) throws Exception {
		return new ProcessBuilder("svnserve", "-d", "--foreground", "--listen-host", "127.0.0.1", "--listen-port", String.valueOf(port), "-r", root.toString())
				.redirectErrorStream(true).start();
	}

	/** trunk (a.txt, dir/b.txt), branches/feature and tags/v1 in six revisions. */
	static Path svnRepository(Path root) throws Exception {
		exec(root.getParent(), "svnadmin", "create", root.toString());
		String url = root.toUri().toString().replaceFirst("^file:/+", "file:///");
		exec(root.getParent(), "svn", "mkdir", "-q", "-m", "layout", url + "/trunk", url + "/branches", url + "/tags");
		Path work = root.resolveSibling("wc");
		exec(root.getParent(), "svn", "checkout", "-q", url + "/trunk", work.toString());
		Files.writeString(work.resolve("a.txt"), "one\n");
		Files.writeString(Files.createDirectories(work.resolve("dir")).resolve("b.txt"), "b\n");
		exec(work, "svn", "add", "-q", "a.txt", "dir");
		exec(work, "svn", "commit", "-q", "-m", "add a");
		Files.writeString(work.resolve("a.txt"), "one\ntwo\n");
		exec(work, "svn", "commit", "-q", "-m", "change a");
		exec(work, "svn", "copy", "-q", "-m", "feature branch", url + "/trunk", url + "/branches/feature");
		exec(work, "svn", "copy", "-q", "-m", "tag v1", url + "/trunk", url + "/tags/v1");
		Files.writeString(work.resolve("a.txt"), "one\ntwo\nthree\n");
		exec(work, "svn", "commit", "-q", "-m", "change a again");
		return root;
	}

	/** Two branches merged, a bookmark and a tag. */
	static Path hgRepository(Path repo) throws Exception {
		Files.createDirectories(repo);
		hg(repo, "init");
		Files.writeString(repo.resolve("a.txt"), "a\n");
		hg(repo, "commit", "-q", "-A", "-m", "first");
		hg(repo, "branch", "-q", "feature");
		Files.writeString(repo.resolve("b.txt"), "b\n");
		hg(repo, "commit", "-q", "-A", "-m", "feature work");
		hg(repo, "update", "-q", "default");
		Files.writeString(repo.resolve("a.txt"), "a\nc\n");
		hg(repo, "commit", "-q", "-m", "second");
		hg(repo, "merge", "-q", "feature");
		hg(repo, "commit", "-q", "-m", "merge");
		hg(repo, "bookmark", "mark");
		hg(repo, "tag", "v1");
		return repo;
	}

	static String hg(Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("hg", "--config", "ui.username=t <t@example.com>"));
		command.addAll(List.of(args));
		return exec(dir, command.toArray(new String[0]));
	}

	static String exec(Path dir, String... command) throws Exception {
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		return output;
	}
}
