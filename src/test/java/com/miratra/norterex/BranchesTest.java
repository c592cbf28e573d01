package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Branches, tags, merge, git-flow and history rewriting, played as a user does from the project
 * and log windows and checked with git.
 */
class BranchesTest extends GuiTest {

	/** main with two commits, "merged1" at main and "feature" one commit ahead. */
	private static Path branches(Path repo) throws Exception {
		repositoryWithHistory(repo);
		git(repo, "branch", "merged1");
		git(repo, "checkout", "-q", "-b", "feature");
		git(repo, "commit", "-q", "-a", "-m", "feature commit");
		git(repo, "checkout", "-q", "main");
		return repo;
	}

	private static String gitOut(Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("git"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).directory(dir.toFile()).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		process.waitFor();
		return out;
	}

	private void playIn(Path repo, String... steps) throws Exception {
		List<String> lines = new ArrayList<>(List.of("shell " + repo.getFileName() + " - ["));
		lines.addAll(List.of(steps));
		play(lines, "--open", repo.toString());
	}

	@Test
	void deleteUnmergedBranch(@TempDir Path repo) throws Exception {
		branches(repo);
		// The Branches view shows the short name, the one git branch takes.
		playIn(repo, "select feature", "menu Branch/Delete...", "press Delete", "see Deleted branch feature");
		assertEquals("main\nmerged1", gitOut(repo, "branch", "--format=%(refname:short)"));
	}

	@Test
	void doubleClickChecksOutABranchOverLocalChanges(@TempDir Path repo) throws Exception {
		branches(repo);
		// a.txt differs on feature, so git refuses the checkout until the change is stashed.
		Files.writeString(repo.resolve("a.txt"), "FIRST line\nsecond line\n");
		playIn(repo, "double feature", "press Checkout", "press Save Stash", "see Dropped stash");
		assertEquals("feature", gitOut(repo, "branch", "--show-current"));
		assertEquals("FIRST line\nsecond line\nchanged", Files.readString(repo.resolve("a.txt")).trim());
	}

	@Test
	void renameALocalBranchWithoutUpstream(@TempDir Path repo) throws Exception {
		branches(repo);
		String tip = gitOut(repo, "rev-parse", "feature");
		playIn(repo, "select feature", "menu Branch/Rename...", "text 0 topic", "press Rename", "file " + repo.resolve(".git/refs/heads/topic") + " " + tip);
		assertEquals("main\nmerged1\ntopic", gitOut(repo, "branch", "--format=%(refname:short)"));
	}

	@Test
	void setTrackedBranchOfALocalBranch(@TempDir Path repo, @TempDir Path server) throws Exception {
		branches(repo);
		git(server, "clone", "-q", "--bare", repo.toString(), "origin.git");
		git(repo, "remote", "add", "origin", server.resolve("origin.git").toString());
		git(repo, "fetch", "-q", "origin");
		playIn(repo, "select feature", "menu Branch/Set Tracked Branch...", "press OK", "file " + repo.resolve(".git/config") + " merge = refs/heads/feature");
		assertEquals("origin/feature", gitOut(repo, "rev-parse", "--abbrev-ref", "feature@{upstream}"));
	}

	@Test
	void deleteATag(@TempDir Path repo) throws Exception {
		branches(repo);
		git(repo, "tag", "v1", "main~1");
		git(repo, "tag", "-a", "v2", "-m", "release two");
		playIn(repo, "expand Tags", "select v1", "menu Branch/Delete...", "press Delete", "git " + repo + " tag = v2");
	}
}
