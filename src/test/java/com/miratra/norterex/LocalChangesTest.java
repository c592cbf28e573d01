package com.miratra.norterex;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectInserter;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the project window on local changes (stage, discard, remove, ignore, resolve, reset,
 * index editor, commit, squash, stash, bisect), played as a user plays them on a selection of the
 * Files view and checked with git.
 */
class LocalChangesTest extends GuiTest {

	/** A repository of three commits whose four files a.txt to d.txt are all modified. */
	private Path fourModified() throws Exception {
		Path repo = home.resolve("repo");
		git(Files.createDirectories(repo), "init", "-q", "-b", "main");
		for (String name : List.of("a", "b", "c", "d")) {
			Files.writeString(repo.resolve(name + ".txt"), "one\n");
		}
		git(repo, "add", ".");
		git(repo, "commit", "-q", "-m", "first");
		for (String message : List.of("second", "third")) {
			Files.writeString(repo.resolve("a.txt"), message + "\n", java.nio.file.StandardOpenOption.APPEND);
			git(repo, "commit", "-q", "-a", "-m", message);
		}
		for (String name : List.of("a", "b", "c", "d")) {
			Files.writeString(repo.resolve(name + ".txt"), "mod\n", java.nio.file.StandardOpenOption.APPEND);
		}
		return repo;
	}

	@Test
	void stageAndUnstageSelectedFiles() throws Exception {
		Path repo = fourModified();
		git(repo, "add", "b.txt", "d.txt");
		Files.writeString(repo.resolve("b.txt"), "again\n");
		Files.writeString(repo.resolve("d.txt"), "again\n");
		play(List.of("see d.txt", "select a.txt|c.txt", "menu Local/Stage...",
				"git " + repo + " status --porcelain = M  a.txt|MM b.txt|M  c.txt|MM d.txt",
				"select b.txt", "menu Local/Unstage...",
				"git " + repo + " status --porcelain = M  a.txt| M b.txt|M  c.txt|MM d.txt"), "--open", repo.toString());
	}

	@Test
	void resetMixedToAnOlderCommit() throws Exception {
		Path repo = fourModified();
		play(List.of("see d.txt", "menu Local/Reset...", "shell Reset", "row 1", "radio Make the Index identical to the selected commit - 'mixed'", "press Reset",
				"git " + repo + " log -1 --format=%s = second",
				"git " + repo + " status --porcelain =  M a.txt| M b.txt| M c.txt| M d.txt"), "--open", repo.toString());
	}

	@Test
	void squashTwoCommitsOfTheJournal() throws Exception {
		Path repo = fourModified();
		git(repo, "checkout", "-q", "--", ".");
		git(repo, "commit", "-q", "--allow-empty", "-m", "empty");
		// An empty commit squashed onto 'third' takes the message typed; two commits that change a file take the joined one.
		play(List.of("see main", "row 0|1", "menu Local/Squash Commits...", "shell Squash", "styled 0 third and empty", "press Squash Commits",
				"git " + repo + " log --format=%s = third and empty|second|first", "order third and empty|second|first",
				"row 0|1", "menu Local/Squash Commits...", "shell Squash", "press Squash Commits",
				"git " + repo + " log --format=%s = third and empty second|first",
				"git " + repo + " for-each-ref --format=%(refname) = refs/heads/main"), "--open", repo.toString());
	}

	@Test
	void reorderCommitsOfTheJournalByDragAndDrop() throws Exception {
		Path repo = fourModified();
		git(repo, "checkout", "-q", "--", ".");
		for (String message : List.of("fourth", "fifth")) {
			Files.writeString(repo.resolve(message + ".txt"), message);
			git(repo, "add", ".");
			git(repo, "commit", "-q", "-m", message);
		}
		git(repo, "init", "-q", "--bare", home.resolve("origin.git").toString());
		git(repo, "remote", "add", "origin", home.resolve("origin.git").toString());
		git(repo, "push", "-q", "origin", "main~3:refs/heads/main");
		git(repo, "branch", "-q", "-u", "origin/main");
		// 'second' is pushed and refused with the journal's message, which covers the rows until it fades; 'fifth' is not
		// and moves onto 'third' with no question, and the journal shows the new order. Each drag presses a row not
		// clicked first, and the next ones are made as soon as the rows show the last move. Over a commit made outside,
		// a selected HEAD row is followed to the new HEAD, and a selected pushed row stays (the file monitor's CPU load
		// limit, the program's own setting, lifted so that a loaded machine sees the commits too). An empty 'fixup! sixth'
		// dropped onto the empty 'sixth' leaves one 'sixth'. A last drag picks those two empty commits again and keeps them.
		systemProperties.put("norterex.fileMonitor.maxSystemLoadLimitPercent", "100");
		String commit = "git " + repo + " -c user.name=t -c user.email=t@example.com commit -q --allow-empty -m ";
		play(List.of("see main", "drag 3 1", "see Pushed commits can't be modified", "unseen Pushed commits can't be modified", "drag 0 2",
				"git " + repo + " log --format=%s = fourth|fifth|third|second|first", "order fourth|fifth|third|second|first", "drag 0 2",
				"git " + repo + " log --format=%s = fifth|fourth|third|second|first", "order fifth|fourth|third|second|first", "drag 0 2",
				"git " + repo + " log --format=%s = fourth|fifth|third|second|first", "order fourth|fifth|third|second|first",
				"row 0", commit + "sixth = ", "order sixth|fourth|fifth|third|second|first", "selected sixth",
				commit.replace("-m ", "--fixup=HEAD = "), "order fixup! sixth|sixth|fourth|fifth|third|second|first", "drag 0 1",
				"press Move and Squash Commit", "git " + repo + " log --format=%s = sixth|fourth|fifth|third|second|first",
				"row 5", commit + "seventh = ", "order seventh|sixth|fourth|fifth|third|second|first", "selected first",
				"drag 2 4", "git " + repo + " log --format=%s = seventh|sixth|fifth|fourth|third|second|first"), "--open", repo.toString());
	}

	@Test
	void deleteSelectedFilesFromTheContextMenu() throws Exception {
		Path repo = fourModified();
		play(List.of("see d.txt", "select a.txt|c.txt", "popup Delete...", "shell Delete", "press Delete",
				"git " + repo + " status --porcelain =  D a.txt| M b.txt| D c.txt| M d.txt"), "--open", repo.toString());
	}

	@Test
	void stashAllWithAMessage() throws Exception {
		Path repo = fourModified();
		play(List.of("see d.txt", "menu Local/Stash All...", "shell Stash", "text 0 my work", "press Stash All",
				"git " + repo + " stash list --format=%gs = On main: my work", "git " + repo + " status --porcelain = "), "--open", repo.toString());
	}

	@Test
	void commitSelectedFiles() throws Exception {
		Path repo = fourModified();
		// A JIRA server of the repository's bugtraq URL, for one user: its issues are offered once the user has logged in, a wrong
		// password asks again.
		String login = "Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes(StandardCharsets.UTF_8));
		HttpServer jira = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		jira.createContext("/", exchange -> {
			try (exchange) {
				byte[] body = (exchange.getRequestURI().getPath().endsWith("/versions") ? "[]"
						: "{\"total\":1,\"issues\":[{\"key\":\"PRJ-1\",\"fields\":{\"summary\":\"First issue\"}}]}").getBytes(StandardCharsets.UTF_8);
				boolean known = login.equals(exchange.getRequestHeaders().getFirst("Authorization"));
				exchange.sendResponseHeaders(known ? 200 : 401, known ? body.length : -1);
				exchange.getResponseBody().write(known ? body : new byte[0]);
			}
		});
		jira.start();
		git(repo, "config", "bugtraq.url", "http://127.0.0.1:" + jira.getAddress().getPort() + "/browse/PRJ-%BUGID%");
		git(repo, "config", "bugtraq.logregex", "PRJ-\\d+");
		try {
			// The Changes pane shows the selection's diff, and no longer once the committed rows have gone with the selection.
			play(List.of("see d.txt", "select a.txt|c.txt", "see mod", "menu Local/Commit...", "shell Commit",
					"choose Select/JIRA...", "see Provide the user name and password for authenticating to JIRA.", "text 0 bob", "text 1 wrong",
					"uncheck Store password", "press Login", "see HTTP response code 401", "text 0 bob", "text 1 secret", "uncheck Store password",
					"press Login", "see First issue", "press Cancel", "shell Commit", "styled 0 two files", "press Commit",
					"git " + repo + " log -1 --format=%s = two files", "git " + repo + " status --porcelain =  M b.txt| M d.txt", "unseen mod"),
					"--open", repo.toString());
		}
		finally {
			jira.stop(0);
		}
	}

	@Test
	void indexEditorSavesTheIndexPane() throws Exception {
		Path repo = fourModified();
		// A CRLF blob for c.txt, put into the Index once autocrlf is on and safecrlf warns.
		ObjectInserter.Formatter blobs = new ObjectInserter.Formatter();
		byte[] crlf = "one\r\nadded\r\n".getBytes(StandardCharsets.UTF_8);
		git(repo, "hash-object", "-w", "--no-filters", Files.write(home.resolve("crlf.txt"), crlf).toString());
		String crlfId = blobs.idFor(Constants.OBJ_BLOB, crlf).name();
		String savedId = blobs.idFor(Constants.OBJ_BLOB, "Yone\r\nadded\r\n".getBytes(StandardCharsets.UTF_8)).name();
		play(List.of("see d.txt", "select c.txt", "menu Local/Index Editor", "shell c.txt - Index Editor", "see Repository (HEAD)", "see mod",
				"type 0 added", "menu File/Save", "git " + repo + " show :c.txt = one|added",
				"git " + repo + " status --porcelain =  M a.txt| M b.txt|MM c.txt| M d.txt",
				// Go to Line, confirmed as it opens, puts the caret at the start of the caret's line.
				"menu Navigation/Go to Line...", "shell Go to Line", "press OK", "type 0 X", "menu File/Save",
				"git " + repo + " show :c.txt = one|Xadded", "menu File/Close",
				// With autocrlf on, saving keeps the CRLF endings of the Index blob.
				"git " + repo + " config core.autocrlf true", "git " + repo + " config core.safecrlf warn",
				"git " + repo + " update-index --cacheinfo 100644," + crlfId + ",c.txt",
				"shell repo - [", "select c.txt", "menu Local/Index Editor", "shell c.txt - Index Editor", "type 0 Y", "menu File/Save",
				"git " + repo + " rev-parse :c.txt = " + savedId), "--open", repo.toString());
	}

	@Test
	void discardThenRemoveSelectedFiles() throws Exception {
		Path repo = fourModified();
		play(List.of("see d.txt", "select a.txt|c.txt", "menu Local/Discard...", "shell Discard", "press Discard",
				"git " + repo + " status --porcelain =  M b.txt| M d.txt",
				"select b.txt", "menu Local/Remove...", "shell Remove", "press Remove",
				"git " + repo + " status --porcelain = D  b.txt| M d.txt|?? b.txt"), "--open", repo.toString());
	}

	@Test
	void bisectFindsTheFirstBadCommitAndResets() throws Exception {
		Path repo = fourModified();
		git(repo, "checkout", "-q", "--", ".");
		String first = new String(new ProcessBuilder("git", "rev-parse", "--short=8", "HEAD~2").directory(repo.toFile()).start().getInputStream().readAllBytes()).trim();
		play(List.of("see main", "menu Local/Bisect/Start Bisect", "press Start Bisect with Bad HEAD",
				"git " + repo + " for-each-ref --format=%(refname) refs/bisect = refs/bisect/bad", "see <bisecting>",
				"menu Open/Log", "activate Recyclable Commits", "row 3", "see Commit " + first, "keymenu Mark as Good", "git " + repo + " log -1 --format=%s = second",
				"menu Local/Bisect/Mark as Bad", "git " + repo + " log -1 --format=%s refs/bisect/bad = second",
				"menu Local/Bisect/Reset Bisect", "git " + repo + " for-each-ref refs/bisect = ", "git " + repo + " log -1 --format=%s = third"),
				"--open", repo.toString());
	}

	@Test
	void ignoreSelectedFilesByPattern() throws Exception {
		Path repo = fourModified();
		Files.writeString(repo.resolve("e.log"), "x\n");
		Files.writeString(repo.resolve("f.log"), "y\n");
		play(List.of("see f.log", "select e.log|f.log", "menu Local/Ignore...", "shell Ignore", "press Ignore",
				"git " + repo + " status --porcelain =  M a.txt| M b.txt| M c.txt| M d.txt|?? .gitignore",
				"file " + repo.resolve(".gitignore") + " *.log", "see .gitignore"), "--open", repo.toString());
	}

	@Test
	void resolveSelectedConflictsAsOursThenTheirs() throws Exception {
		Path repo = Files.createDirectories(home.resolve("repo"));
		git(repo, "init", "-q", "-b", "main");
		for (String side : List.of("base", "theirs", "ours")) {
			for (String name : List.of("a", "b", "c")) {
				Files.writeString(repo.resolve(name + ".txt"), side + "\n");
			}
			git(repo, "add", ".");
			git(repo, "commit", "-q", "-m", side);
			git(repo, "checkout", "-q", side.equals("base") ? "-b" : "main", side.equals("base") ? "other" : "-q");
		}
		String ours = Files.readString(repo.resolve(".git/refs/heads/main")).substring(0, 8);
		String theirs = Files.readString(repo.resolve(".git/refs/heads/other")).substring(0, 8);
		new ProcessBuilder("git", "merge", "other").directory(repo.toFile()).start().waitFor();
		play(List.of("see c.txt", "select a.txt|b.txt", "menu Local/Resolve...", "shell Resolve", "radio Set to main (\"ours\", " + ours + ")",
				"press Resolve", "git " + repo + " status --porcelain = UU c.txt", "file " + repo.resolve("b.txt") + " ours",
				"select c.txt", "menu Local/Resolve...", "shell Resolve", "radio Set to other (\"theirs\", " + theirs + ")", "press Resolve",
				"git " + repo + " status --porcelain = M  c.txt", "file " + repo.resolve("c.txt") + " theirs"), "--open", repo.toString());
	}

	@Test
	void applyAndDropAStashOfTheBranchesView() throws Exception {
		Path repo = fourModified();
		git(repo, "stash", "push", "-q", "-m", "one", "a.txt");
		git(repo, "stash", "push", "-q", "-m", "two");
		play(List.of("see main", "expand Stashes", "pick one", "menu Local/Apply Stash...", "shell Apply Stash", "press Apply  Drop",
				"git " + repo + " status --porcelain =  M a.txt", "git " + repo + " stash list --format=%gs = On main: two",
				"pick two", "menu Local/Apply Stash...", "shell Apply Stash", "press Apply  Drop", "git " + repo + " stash list = ",
				"disabled Local/Apply Stash..."), "--open", repo.toString());
	}

	@Test
	void toggleAssumeUnchangedAndSkipWorktreeOfTheSelectedFile() throws Exception {
		Path repo = fourModified();
		// Both flags are set on two files, the files hidden through a refresh are shown by their View option and the flags cleared.
		play(List.of("see d.txt", "select c.txt|d.txt", "menu Local/Toggle 'Assume Unchanged'", "git " + repo + " ls-files -v = H a.txt|H b.txt|h c.txt|h d.txt",
				"menu View/Refresh", "see 2 files hidden", "menu View/Show Assume-Unchanged Files", "see Assume unchanged", "select c.txt|d.txt",
				"menu Local/Toggle 'Assume Unchanged'", "git " + repo + " ls-files -v = H a.txt|H b.txt|H c.txt|H d.txt",
				"select a.txt|b.txt", "menu Local/Toggle 'Skip Worktree'", "git " + repo + " ls-files -v = S a.txt|S b.txt|H c.txt|H d.txt",
				"menu View/Refresh", "see 2 files hidden", "menu View/Show Skipped Files", "see Skipped", "select a.txt|b.txt",
				"menu Local/Toggle 'Skip Worktree'", "git " + repo + " ls-files -v = H a.txt|H b.txt|H c.txt|H d.txt"), "--open", repo.toString());
	}

	@Test
	void garbageCollectorPacksTheLooseObjects() throws Exception {
		Path repo = fourModified();
		play(List.of("see d.txt", "menu Local/Garbage Collector...", "shell Garbage Collector", "press Garbage Collector",
				"git " + repo + " count-objects = 0 objects, 0 kilobytes"), "--open", repo.toString());
	}

	@Test
	void stashSelectedFiles() throws Exception {
		Path repo = fourModified();
		play(List.of("see d.txt", "select a.txt|c.txt", "menu Local/Stash Selection...", "shell Stash", "text 0 two files", "press Stash Selection",
				"git " + repo + " stash list --format=%gs = On main: two files", "git " + repo + " status --porcelain =  M b.txt| M d.txt",
				"git " + repo + " stash show --name-only = a.txt|c.txt"), "--open", repo.toString());
	}

	@Test
	void renameAStashOfTheBranchesView() throws Exception {
		Path repo = fourModified();
		git(repo, "stash", "push", "-q", "-m", "one", "a.txt");
		play(List.of("see main", "expand Stashes", "pick one", "menu Local/Rename Stash...", "shell Rename", "text 0 renamed", "press Rename",
				"git " + repo + " stash list --format=%gs = renamed"), "--open", repo.toString());
	}
}
