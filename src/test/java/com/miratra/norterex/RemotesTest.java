package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remotes, submodules, worktrees and LFS, played as a user plays them on a fresh home, with local
 * bare repositories as remotes.
 */
class RemotesTest extends GuiTest {

	/** A bare "origin.git" holding two commits and its clone "work" on main, with a third commit not pushed yet. */
	private static Path cloneAheadOfOrigin(Path dir) throws Exception {
		repositoryWithHistory(Files.createDirectory(dir.resolve("seed")));
		git(dir, "clone", "-q", "--bare", "seed", "origin.git");
		git(dir, "clone", "-q", "origin.git", "work");
		Path work = dir.resolve("work");
		Files.writeString(work.resolve("a.txt"), "third\n");
		git(work, "commit", "-q", "-a", "-m", "third");
		return work;
	}

	private static String head(Path repo, String ref) throws Exception {
		Process process = new ProcessBuilder("git", "rev-parse", ref).directory(repo.toFile()).start();
		return new String(process.getInputStream().readAllBytes()).trim();
	}

	@Test
	void pushSendsTheCurrentBranch(@TempDir Path dir) throws Exception {
		Path work = cloneAheadOfOrigin(dir);
		play(List.of("shell work - [", "menu Remote/Push...", "shell Push", "press Push",
				"file " + dir.resolve("origin.git/refs/heads/main") + " " + head(work, "main")), "--open", work.toString());
	}

	@Test
	void pushCommitsOfTheLogPushesUpToTheSelectedCommitAndSynchronizePushesTheRest(@TempDir Path dir) throws Exception {
		Path work = cloneAheadOfOrigin(dir);
		Files.writeString(work.resolve("a.txt"), "fourth\n");
		git(work, "commit", "-q", "-a", "-m", "fourth");
		git(work, "tag", "wip", "HEAD~1");
		// Rows fourth, third (not pushed, though tagged), second, first (pushed): greyed out on 'second', offered on 'third'.
		// Then the log window's Synchronize (a command keyed by its repositories) pushes 'fourth'.
		play(List.of("shell work - [", "start --log " + work, "see Commits", "row 2", "disabled Remote/Push Commits...", "row 1",
				"menu Remote/Push Commits...", "press Push", "git " + dir.resolve("origin.git") + " log --format=%s -1 main = third",
				"menu Remote/Synchronize...", "shell Synchronize", "press Synchronize", "shell Configure Pull", "press Rebase", "press Configure",
				"git " + dir.resolve("origin.git") + " log --format=%s -1 main = fourth"), "--open", work.toString());
		// The preview loads that each refresh supersedes end quietly, not as errors.
		assertFalse(readQuietly(home.resolve(SETTINGS + "/logs/log.txt")).contains("IOException: Cancelled"));
	}

	@Test
	void pullMergesWhatAFetchBrought(@TempDir Path dir) throws Exception {
		Path work = cloneAheadOfOrigin(dir);
		git(work, "push", "-q", "origin", "main");
		git(work, "reset", "-q", "--hard", "HEAD~1");
		git(work, "fetch", "-q");
		play(List.of("shell work - [", "menu Remote/Pull...", "shell Configure Pull", "press Merge", "press Configure", "shell Pull or Fetch", "press Pull",
				"file " + work.resolve(".git/refs/heads/main") + " " + head(work, "origin/main")), "--open", work.toString());
	}

	@Test
	void synchronizePullsWhatRejectedItsPushAndThePushThenGoesThrough(@TempDir Path dir) throws Exception {
		Path work = cloneAheadOfOrigin(dir);
		// 'third' goes to origin in a merge; the rebase takes only 'local', so no question about that pushed merge stops it.
		git(work, "reset", "-q", "--hard", "HEAD~1");
		git(work, "merge", "-q", "--no-ff", "-m", "merge", "ORIG_HEAD");
		git(work, "push", "-q", "origin", "main");
		Files.writeString(work.resolve("a.txt"), "local\n");
		git(work, "commit", "-q", "-a", "-m", "local");
		git(dir, "clone", "-q", "origin.git", "other");
		Files.writeString(dir.resolve("other/b.txt"), "b\n");
		git(dir.resolve("other"), "add", "b.txt");
		git(dir.resolve("other"), "commit", "-q", "-m", "upstream");
		git(dir.resolve("other"), "push", "-q", "origin", "main");
		git(work, "fetch", "-q");
		play(List.of("shell work - [", "menu Remote/Synchronize...", "shell Synchronize", "press Synchronize",
				"shell Configure Pull", "press Rebase", "press Configure", "shell Command Failed", "press Close",
				"git " + work + " log --format=%s -2 = local|upstream", "menu Remote/Push...", "shell Push", "press Push",
				"git " + dir.resolve("origin.git") + " log --format=%s -1 main = local",
				// A new branch pushed under its own name has no tracking branch yet: Synchronize pushes it.
				"git " + work + " config push.default current = ", "git " + work + " checkout -q -b topic --track origin/main = ", "see topic",
				"menu Remote/Synchronize...", "shell Synchronize", "press Synchronize",
				"git " + dir.resolve("origin.git") + " log --format=%s -1 topic = local"), "--open", work.toString());
	}

	@Test
	void anAddedRemoteShowsAndIsRenamed(@TempDir Path dir) throws Exception {
		Path work = cloneAheadOfOrigin(dir);
		String second = dir.resolve("origin.git").toString();
		play(List.of("shell work - [", "menu Remote/Add...", "shell Add Remote", "text 0 " + second, "text 1 second", "press Add",
				"select second - " + second, "menu Remote/Rename...", "shell Rename Remote", "text 0 backup", "press Rename",
				"see backup - " + second, "file " + work.resolve(".git/config") + " [remote \"backup\"]"), "--open", work.toString());
	}

	@Test
	void aTrackedPatternGoesToLfsAndItsObjectIsPushed(@TempDir Path dir) throws Exception {
		Path work = cloneAheadOfOrigin(dir);
		git(work, "lfs", "install", "--local");
		Files.write(work.resolve("big.bin"), new byte[] {0, 1, 2});
		Files.write(work.resolve("other.bin"), new byte[] {0, 1});
		git(work, "add", "big.bin", "other.bin");
		git(work, "commit", "-q", "-m", "binary");
		Files.write(work.resolve("big.bin"), new byte[] {3, 4, 5});
		Files.write(work.resolve("other.bin"), new byte[] {3, 4});
		// Two selected files with one extension prefill the pattern; emptied, the dialog stays open for a typed one.
		play(List.of("shell work - [", "select big.bin|other.bin", "menu Local/LFS/Track...", "shell LFS Track", "see *.bin", "text 0 ", "press Track",
				"shell LFS Track", "text 0 *.bin", "press Track", "see .gitattributes",
				"select .gitattributes|big.bin|other.bin", "menu Local/Commit...", "shell Commit", "styled 0 Track binaries", "press Commit", "git " + work + " status --short = ",
				"menu Remote/Push...", "shell Push", "press Push", "git " + work + " status --short --branch = ## main...origin/main",
				"git " + work + " lfs ls-files --name-only = big.bin|other.bin"), "--open", work.toString());
		try (var objects = Files.walk(dir.resolve("origin.git/lfs/objects"))) {
			assertTrue(objects.anyMatch(Files::isRegularFile));
		}
		assertTrue(Files.readString(work.resolve(".gitattributes")).contains("*.bin filter=lfs"));
	}

	@Test
	void submodulesShowAndOpenFromTheRepositoriesViewAndANestedRepositoryIsAdded(@TempDir Path dir) throws Exception {
		Path work = cloneAheadOfOrigin(dir);
		git(dir, "clone", "-q", "origin.git", "lib");
		git(work, "-c", "protocol.file.allow=always", "submodule", "add", "-q", dir.resolve("lib").toString(), "lib");
		git(work, "commit", "-q", "-m", "lib");
		Files.writeString(work.resolve("lib/b.txt"), "b\n");
		git(work.resolve("lib"), "add", "b.txt");
		git(work.resolve("lib"), "commit", "-q", "-m", "b");
		Files.writeString(work.resolve("lib/a.txt"), "changed in lib\n");
		git(dir, "clone", "-q", "origin.git", "work/nested");
		git(work, "config", "protocol.file.allow", "always");
		play(List.of("shell work - [", "see SWITCHED", "see UNINITIALIZED", "select nested", "menu Remote/Submodule/Add...", "shell Register Submodule",
				"press OK", "file " + work.resolve(".gitmodules") + " path = nested", "shell work - [", "expand work (main)",
				"select nested (main)", "select lib (main)", "see a.txt"), "--open", work.toString());
		// The submodule's core.worktree leads from its admin area back to its working tree.
		assertFalse(Files.readString(home.resolve(SETTINGS + "/logs/log.txt")).contains("error-prone admin area"));
	}

	@Test
	void anAddedWorktreeOpensOnItsBranch(@TempDir Path dir) throws Exception {
		Path work = cloneAheadOfOrigin(dir);
		git(work, "branch", "feature");
		play(List.of("shell work - [", "menu Repository/Add Worktree...", "shell Add Worktree", "press OK",
				"git " + work + " worktree list --porcelain = worktree " + work + "|HEAD " + head(work, "main") + "|branch refs/heads/main||worktree "
						+ dir.resolve("work-feature") + "|HEAD " + head(work, "main") + "|branch refs/heads/feature",
				"shell work-feature - [", "see work-feature (feature)"), "--open", work.toString());
	}

	@Test
	void aBranchWithoutUpstreamIsPushedWithTracking(@TempDir Path dir) throws Exception {
		Path work = cloneAheadOfOrigin(dir);
		git(work, "checkout", "-q", "-b", "feature");
		play(List.of("shell work - [", "menu Remote/Push...", "shell Push", "press Push",
				"file " + work.resolve(".git/config") + " merge = refs/heads/feature", "shell work - ["), "--open", work.toString());
		assertTrue(Files.exists(dir.resolve("origin.git/refs/heads/feature")));
	}
}
