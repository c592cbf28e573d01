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
	void addABranchAndCheckItOut(@TempDir Path repo) throws Exception {
		branches(repo);
		playIn(repo, "see feature", "menu Branch/Add Branch...", "combo 0 topic", "press Add Branch  Checkout", "see topic",
				"git " + repo + " branch --show-current = topic");
		assertEquals(gitOut(repo, "rev-parse", "main"), gitOut(repo, "rev-parse", "topic"));
	}

	@Test
	void addAnAnnotatedTagAtHead(@TempDir Path repo) throws Exception {
		branches(repo);
		playIn(repo, "see feature", "menu Branch/Add Tag...", "combo 0 v1", "text 0 release one", "press Add Tag", "expand Tags", "see v1 - release one");
		assertEquals("tag", gitOut(repo, "cat-file", "-t", "v1"));
		assertEquals(gitOut(repo, "rev-parse", "main"), gitOut(repo, "rev-parse", "v1^{commit}"));
	}

	@Test
	void revertAnEarlierCommitAndCommit(@TempDir Path repo) throws Exception {
		cleanHistory(repo);
		// Row 1 of the chooser is "second commit": reverting it takes its line out of a.txt again.
		Files.writeString(repo.resolve("b.txt"), "b\n");
		git(repo, "add", "b.txt");
		git(repo, "commit", "-q", "-m", "third commit");
		playIn(repo, "see main", "menu Branch/Revert...", "shell Revert", "row 1", "press Revert  Commit",
				"git " + repo + " log -1 --format=%s = Revert \"second commit\"");
		assertEquals("first line", Files.readString(repo.resolve("a.txt")).trim());
	}

	@Test
	void interactiveRebaseReordersTwoCommits(@TempDir Path repo) throws Exception {
		cleanHistory(repo);
		Files.writeString(repo.resolve("b.txt"), "b\n");
		git(repo, "add", "b.txt");
		git(repo, "commit", "-q", "-m", "third commit");
		// The rebase's todo list is edited in the program's Rewrite History dialog (git's editor is the program).
		playIn(repo, "start --log " + repo, "see Commits", "row 1", "menu Branch/Rebase/Rebase Interactive From...", "select third commit", "press Move Down",
				"press Rebase", "git " + repo + " log --format=%s = second commit|third commit|first commit");
		assertEquals("", gitOut(repo, "status", "--porcelain"));
	}

	@Test
	void mergeABranchTickedInTheBranchesPicker(@TempDir Path repo) throws Exception {
		branches(repo);
		git(repo, "commit", "-q", "--allow-empty", "-m", "main commit");
		Files.delete(repo.resolve("new.txt"));
		// The chooser lists HEAD's history; feature's commit shows once feature is ticked, and the merge names the branch.
		playIn(repo, "see feature", "menu Branch/Merge...", "shell Merge", "press Branches...", "tick feature", "press Close", "subject feature commit",
				"press Create Merge-Commit", "git " + repo + " log -1 --format=%s = Merge branch 'feature'");
		assertEquals(gitOut(repo, "rev-parse", "HEAD~1") + " " + gitOut(repo, "rev-parse", "feature"), gitOut(repo, "log", "-1", "--format=%P"));
	}

	@Test
	void mergeWithAConflictIsAbortedFromTheToolbar(@TempDir Path repo) throws Exception {
		branches(repo);
		Files.delete(repo.resolve("new.txt"));
		Files.writeString(repo.resolve("a.txt"), "first line\nsecond line\nmain's\n");
		git(repo, "commit", "-q", "-a", "-m", "main commit");
		String head = gitOut(repo, "rev-parse", "HEAD");
		playIn(repo, "see feature", "menu Branch/Merge...", "shell Merge", "press Branches...", "tick feature", "press Close",
				"subject feature commit", "press Create Merge-Commit", "press Close", "git " + repo + " status --porcelain = UU a.txt",
				"click Abort", "press Abort Merge", "git " + repo + " status --porcelain = ");
		assertEquals(head, gitOut(repo, "rev-parse", "HEAD"));
	}

	@Test
	void mergeDirectlyToToolNamesTheBranchesByTheirShortNames(@TempDir Path repo) throws Exception {
		branches(repo);
		Files.delete(repo.resolve("new.txt"));
		git(repo, "commit", "-q", "--allow-empty", "-m", "main commit");
		// Rows: main, merged1 (main's parent). The tool merges the upper selected row into the lower one, in either click order, and names them as git does.
		playIn(repo, "start --log " + repo, "see Commits", "row 1|0", "menu Tools/Merge Directly To", "see merge changes to merged1 *without*", "press Cancel",
				"row 0|1", "menu Tools/Merge Directly To", "see merge changes to merged1 *without*", "press Proceed",
				"git " + repo + " rev-parse merged1 = " + gitOut(repo, "rev-parse", "main"));
		assertEquals("merge main: Fast-forward", gitOut(repo, "reflog", "-1", "--format=%gs", "merged1"));
	}

	@Test
	void cherryPickACommitOfAnotherBranch(@TempDir Path repo) throws Exception {
		branches(repo);
		Files.delete(repo.resolve("new.txt"));
		git(repo, "commit", "-q", "--allow-empty", "-m", "main commit");
		playIn(repo, "see feature", "menu Branch/Cherry-Pick...", "shell Cherry-Pick", "press Branches...", "tick feature", "press Close",
				"subject feature commit", "press Cherry-Pick  Commit", "git " + repo + " log -1 --format=%s = feature commit");
		assertEquals("main commit", gitOut(repo, "log", "-1", "--format=%s", "HEAD~1"));
		assertEquals(Files.readString(repo.resolve("a.txt")), gitOut(repo, "show", "feature:a.txt") + "\n");
	}

	@Test
	void rebaseHeadOntoACommitOfAnotherBranch(@TempDir Path repo) throws Exception {
		branches(repo);
		Files.delete(repo.resolve("new.txt"));
		git(repo, "commit", "-q", "--allow-empty", "-m", "main commit");
		git(repo, "checkout", "-q", "-b", "side", "main~1");
		Files.writeString(repo.resolve("side.txt"), "side\n");
		git(repo, "add", "side.txt");
		git(repo, "commit", "-q", "-m", "side commit");
		git(repo, "checkout", "-q", "main");
		// The log window's items name HEAD's branch. Then 'side commit', rebased to HEAD, lands on main, which stays checked out.
		playIn(repo, "start --log " + repo, "see Commits", "tick feature", "subject feature commit", "menu Branch/Rebase/Rebase HEAD (main) to...",
				"press Rebase HEAD to", "git " + repo + " log --format=%s = main commit|feature commit|second commit|first commit",
				"tick side", "subject side commit", "menu Branch/Rebase/Rebase to HEAD (main)...", "press Rebase to HEAD",
				"git " + repo + " log --format=%s -2 main = side commit|main commit", "git " + repo + " branch --show-current = main");
		assertEquals(gitOut(repo, "rev-parse", "feature"), gitOut(repo, "rev-parse", "main~2"));
	}

	@Test
	void checkOutABranchThroughTheDialogKeepsLocalChanges(@TempDir Path repo) throws Exception {
		branches(repo);
		git(repo, "commit", "-q", "--allow-empty", "-m", "main commit");
		// The commit of a branch checks out that branch; the untracked new.txt stays.
		playIn(repo, "see feature", "menu Branch/Check Out...", "shell Check Out", "press Branches...", "tick feature", "press Close",
				"subject feature commit", "press Check Out", "press Checkout", "git " + repo + " branch --show-current = feature");
		assertEquals("?? new.txt", gitOut(repo, "status", "--porcelain"));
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
	void deleteATagARemoteBranchAndATrackedBranchAlsoFromTheRemote(@TempDir Path repo, @TempDir Path server) throws Exception {
		branches(repo);
		git(repo, "tag", "v1", "main~1");
		git(repo, "tag", "-a", "v2", "-m", "release two");
		Path origin = server.resolve("origin.git");
		git(server, "clone", "-q", "--bare", repo.toString(), "origin.git");
		git(origin, "branch", "topic", "main");
		git(repo, "remote", "add", "origin", origin.toString());
		git(repo, "fetch", "-q", "origin");
		git(repo, "branch", "-q", "-u", "origin/feature", "feature");
		playIn(repo, "expand Tags", "select v1", "menu Branch/Delete...", "check Delete from remote 'origin'", "press Delete",
				"git " + repo + " tag = v2", "git " + origin + " tag = v2",
				"expand origin - " + origin, "pick topic", "menu Branch/Delete...", "check Delete from remote 'origin'", "press Delete",
				"git " + origin + " branch --format=%(refname:short) = feature|main|merged1",
				"pick feature", "menu Branch/Delete...", "check Delete tracked branch 'origin/feature'", "check Delete from remote repository 'origin'", "press Delete",
				"git " + origin + " branch --format=%(refname:short) = main|merged1",
				"git " + repo + " branch -a --format=%(refname:short) = main|merged1|origin/main|origin/merged1");
	}

	/** Git-Flow wants a clean working tree. */
	private static Path cleanHistory(Path repo) throws Exception {
		repositoryWithHistory(repo);
		git(repo, "checkout", "-q", "a.txt");
		Files.delete(repo.resolve("new.txt"));
		return repo;
	}

	/** Git-Flow configured on main with develop, as Configure Git-Flow leaves it. */
	private static Path gitFlow(Path repo) throws Exception {
		cleanHistory(repo);
		git(repo, "branch", "develop");
		git(repo, "config", "gitflow.branch.master", "main");
		git(repo, "config", "gitflow.branch.develop", "develop");
		for (String prefix : List.of("feature", "release", "hotfix", "support")) {
			git(repo, "config", "gitflow.prefix." + prefix, prefix + "/");
		}
		git(repo, "config", "gitflow.prefix.versiontag", "");
		return repo;
	}

	@Test
	void gitFlowConfigureThenStartAndFinishAFeature(@TempDir Path repo) throws Exception {
		cleanHistory(repo);
		String branches = "git " + repo + " branch --format=%(refname:short) = ";
		playIn(repo, "menu Branch/Git-Flow/Configure Git-Flow", "text 1 main", "press OK", branches + "develop|main",
				"menu Branch/Git-Flow/Start Feature...", "text 0 login", "press Start", branches + "develop|feature/login|main",
				"git " + repo + " commit -q --allow-empty -m login-page = ",
				"menu Branch/Git-Flow/Finish Feature...", "press Finish", branches + "develop|main");
		assertEquals("Finish login|login-page", gitOut(repo, "log", "--format=%s", "-2", "develop").replace("\n", "|"));
	}

	@Test
	void gitFlowReleaseFinishesWithAVersionTag(@TempDir Path repo) throws Exception {
		gitFlow(repo);
		// A tag of the version's name made meanwhile moves only once the user agrees.
		playIn(repo, "menu Branch/Git-Flow/Start Release...", "text 0 1.0", "press Start", "git " + repo + " branch --show-current = release/1.0",
				"git " + repo + " commit -q --allow-empty -m bump = ", "git " + repo + " tag 1.0 HEAD~1 = ",
				"menu Branch/Git-Flow/Finish Release...", "press Finish", "press Overwrite", "git " + repo + " tag = 1.0",
				"git " + repo + " branch --format=%(refname:short) = develop|main");
		assertEquals(gitOut(repo, "rev-parse", "main"), gitOut(repo, "rev-parse", "1.0^{commit}"));
	}

	@Test
	void gitFlowHotfixFinishesIntoMainAndDevelop(@TempDir Path repo) throws Exception {
		gitFlow(repo);
		playIn(repo, "menu Branch/Git-Flow/Start Hotfix...", "text 0 1.0.1", "press Start", "git " + repo + " branch --show-current = hotfix/1.0.1",
				"git " + repo + " commit -q --allow-empty -m fix = ", "git " + repo + " tag 1.0.1 HEAD~1 = ",
				"menu Branch/Git-Flow/Finish Hotfix...", "press Finish", "press Overwrite", "git " + repo + " tag = 1.0.1",
				"git " + repo + " branch --format=%(refname:short) = develop|main");
		assertEquals("", gitOut(repo, "log", "--oneline", "main", "^develop"));
	}

	@Test
	void gitFlowStartSupportBranchFromMain(@TempDir Path repo) throws Exception {
		gitFlow(repo);
		git(repo, "checkout", "-q", "develop");
		git(repo, "commit", "-q", "--allow-empty", "-m", "develop only");
		// A support branch forks from main, whichever branch is checked out.
		playIn(repo, "menu Branch/Git-Flow/Start Support Branch...", "text 0 1.x", "press Start", "git " + repo + " branch --show-current = support/1.x",
				"expand Supports", "see 1.x");
		assertEquals(gitOut(repo, "rev-parse", "main"), gitOut(repo, "rev-parse", "support/1.x"));
	}

	@Test
	void gitFlowIntegrateDevelopRebasesTheFeature(@TempDir Path repo) throws Exception {
		gitFlow(repo);
		git(repo, "checkout", "-q", "-b", "feature/login", "develop");
		git(repo, "commit", "-q", "--allow-empty", "-m", "login page");
		git(repo, "checkout", "-q", "develop");
		git(repo, "commit", "-q", "--allow-empty", "-m", "develop work");
		git(repo, "checkout", "-q", "feature/login");
		playIn(repo, "select ▶ login", "menu Branch/Git-Flow/Integrate Develop...", "radio Rebase current feature onto 'develop'", "press Integrate",
				"git " + repo + " log --format=%s -3 = login page|develop work|second commit", "git " + repo + " branch --show-current = feature/login");
	}

	@Test
	void modifyAuthorOfAnEarlierCommit(@TempDir Path repo) throws Exception {
		cleanHistory(repo);
		Files.writeString(repo.resolve("a.txt"), "third\n");
		git(repo, "commit", "-q", "-a", "-m", "third commit");
		// The dialog starts with the commit's author, not its message.
		playIn(repo, "start --log " + repo, "see Commits", "row 1", "menu Local/Modify Author...", "text 1 t@example.com", "text 0 Bob Builder",
				"press Set Author", "git " + repo + " log --format=%an|%ae = t|t@example.com|Bob Builder|t@example.com|t|t@example.com");
		assertEquals("main", gitOut(repo, "branch", "--format=%(refname:short)"));
	}

	@Test
	void editCommitMessageOfAnEarlierCommit(@TempDir Path repo) throws Exception {
		cleanHistory(repo);
		Files.writeString(repo.resolve("a.txt"), "third\n");
		git(repo, "commit", "-q", "-a", "-m", "third commit");
		git(repo, "init", "-q", "--bare", home.resolve("origin.git").toString());
		git(repo, "remote", "add", "origin", home.resolve("origin.git").toString());
		git(repo, "push", "-q", "origin", "main~2:refs/heads/main");
		git(repo, "branch", "-q", "-u", "origin/main");
		// The pushed first commit asks first; the unpushed second commit gets a dialog of its own, with its message.
		playIn(repo, "start --log " + repo, "see Commits", "row 2", "menu Local/Edit Commit Message...",
				"see Do you want to modify commits which are already pushed?", "press Cancel", "row 1", "menu Local/Edit Commit Message...",
				"see Enter the new commit message.", "styled 0 second edited", "press Set Message",
				"git " + repo + " log --format=%s = third commit|second edited|first commit");
	}

	@Test
	void modifyAnUnpushedCommitStopsTheRebaseAtIt(@TempDir Path repo) throws Exception {
		cleanHistory(repo);
		String second = gitOut(repo, "rev-parse", "HEAD");
		Files.writeString(repo.resolve("a.txt"), "third\n");
		git(repo, "commit", "-q", "-a", "-m", "third commit");
		playIn(repo, "start --log " + repo, "see Commits", "row 1", "menu Branch/Rebase/Modify or Split Commit", "press Modify",
				"file " + repo.resolve(".git/rebase-merge/done") + " edit " + second);
		assertEquals(second, gitOut(repo, "rev-parse", "HEAD"));
	}
}
