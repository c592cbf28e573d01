package com.miratra.norterex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log window, the file log, blame, investigate and the conflict solver, as a new user runs them. */
class LogWindowTest extends GuiTest {

	@Test
	void conflictSolverTakesTheirSideAndMarksTheFileResolved(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q", "-b", "main");
		Files.writeString(repo.resolve("c.txt"), "line1\nline2\nline3\n");
		git(repo, "add", "c.txt");
		git(repo, "commit", "-q", "-m", "base");
		git(repo, "checkout", "-q", "-b", "other");
		Files.writeString(repo.resolve("c.txt"), "line1\ntheirs\nline3\n");
		git(repo, "commit", "-q", "-a", "-m", "other change");
		git(repo, "checkout", "-q", "main");
		Files.writeString(repo.resolve("c.txt"), "line1\nmine\nline3\n");
		git(repo, "commit", "-q", "-a", "-m", "main change");
		new ProcessBuilder("git", "merge", "-q", "other").directory(repo.toFile()).start().waitFor();
		play(List.of("shell " + repo.getFileName() + " - [", "select c.txt", "menu Open/Conflict Solver", "shell Conflict Solver",
				"see Working Tree", "menu Merge/Take Right", "menu File/Save", "menu File/Close", "press Stage",
				"git " + repo + " status --short = M  c.txt", "git " + repo + " show :c.txt = line1|theirs|line3"), "--open", repo.toString());
	}

	@Test
	void externalToolGetsTheSelectedFileAndTheRepositoryRoot(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		Files.createDirectories(home.resolve(SETTINGS));
		Files.writeString(home.resolve(SETTINGS).resolve("tools.xml"), String.join("\n",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<obj key=\"Tools\" type=\"@Tools\"><collection key=\"tools\" type=\"Object\"><obj type=\"@Editor\">",
				"<prop key=\"name\" type=\"String\" value=\"Stage It\"/><obj key=\"fileStarter\" type=\"@FileStarter\">",
				"<prop key=\"command\" type=\"String\" value=\"git\"/>",
				"<prop key=\"parameters\" type=\"String\" value=\"-C ${repositoryRootPath} add ${filePath}\"/></obj>",
				"<prop key=\"waitUntilFinished\" type=\"boolean\" value=\"true\"/></obj></collection></obj>"));
		play(List.of("shell " + repo.getFileName() + " - [", "select new.txt", "menu Tools/Stage It",
				"git " + repo + " diff --cached --name-only = new.txt"), "--open", repo.toString());
	}

	@Test
	void fileLogOfABlamedFileShowsItsCommits(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		git(repo, "add", "new.txt");
		git(repo, "commit", "-q", "-m", "third commit");
		// The third commit leaves a.txt alone: the file's log lists the second commit, then the first.
		play(List.of("shell " + repo.getFileName() + " - [", "start --blame " + repo.resolve("a.txt"), "see second line",
				"menu File/Show in Log", "shell a.txt [" + repo.getFileName() + "] - Log for", "row 1", "see Commit " + commit(repo, "main~2")),
				"--open", repo.toString());
	}

	@Test
	void investigatePaintsOtherCommitsLinesPlainAndHighlightsTheShownCommitsLines(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q", "-b", "main");
		for (String content : List.of("a1\nb1\nc1\n", "a1\nB2\nc1\nd2\n", "a1\nB2\nc1\nD3\n")) {
			Files.writeString(repo.resolve("f.txt"), content);
			git(repo, "add", "f.txt");
			git(repo, "commit", "-q", "-m", "commit " + content.length());
		}
		// B2 (second commit) on the plain line background, D3 (the commit shown) highlighted on the read-only background.
		play(List.of("shell " + repo.getFileName() + " - [", "start --investigate " + repo.resolve("f.txt") + ":1",
				"background B2 = 255,255,255", "background D3 = 246,246,246"), "--open", repo.toString());
	}

	@Test
	void parentOfAMergeIsChosenFromItsParents(@TempDir Path repo) throws Exception {
		playLog(mergedRepository(repo), "row 0", "context Select Parent Commit", "shell Select Commit", "see - t - feature commit - ",
				"press Select", "see Commit " + commit(repo, "main~1"));
	}

	@Test
	void showOnlyFirstParentsTurnedOnAndOffAgain(@TempDir Path repo) throws Exception {
		// An experimental feature: the Options item is there only with the setting on.
		systemProperties.put("norterex.experimentalFeaturesEnabled", "true");
		// Row 3 is the first commit while the merged branch's commit is left out, the second commit once it shows again.
		playLog(mergedRepository(repo), "choose Options/Show Only First Parents", "row 3", "see Commit " + commit(repo, "main~3"),
				"choose Options/Show Only First Parents", "row 3", "see Commit " + commit(repo, "main~2"));
	}

	@Test
	void revealOfHeadSelectsTheHeadCommit(@TempDir Path repo) throws Exception {
		mergedRepository(repo);
		// A branch 'side' of two commits off the second commit, a second younger than the others, so listed first.
		Thread.sleep(1_000);
		git(repo, "checkout", "-q", "-b", "side", "main~2");
		for (String name : List.of("side one", "side two")) {
			Files.writeString(repo.resolve("side.txt"), name);
			git(repo, "add", "side.txt");
			git(repo, "commit", "-q", "-m", name);
		}
		// A branch 'tracked' on the second commit whose upstream 'origin/tracked' holds one commit more.
		git(repo, "remote", "add", "origin", repo.resolveSibling("elsewhere").toString());
		git(repo, "checkout", "-q", "-b", "tracked", "main~2");
		git(repo, "commit", "-q", "--allow-empty", "-m", "tracked two");
		git(repo, "update-ref", "refs/remotes/origin/tracked", "HEAD");
		git(repo, "reset", "-q", "--hard", "main~2");
		git(repo, "branch", "-q", "-u", "origin/tracked");
		git(repo, "checkout", "-q", "main");
		// Then the label of 'feature', shown once ticked, is dragged onto the first commit, and the branch is set there; 'tracked'
		// once ticked shows its upstream's commit too; the two
		// commits of 'side', shown once ticked, are dragged together onto 'main commit' and rebased there.
		playLog(repo, "row 3", "see Commit " + commit(repo, "main~2"), "select HEAD (" + commit(repo, "main") + ")",
				"context Reveal Commit", "see Commit " + commit(repo, "main"), "tick feature", "drag 2 4 feature",
				"context Set 'feature' to " + commit(repo, "main~3"), "git " + repo + " rev-parse --short=8 feature = " + commit(repo, "main~3"),
				"tick tracked", "subject tracked two", "tick tracked",
				"tick side", "subject side two", "drag 0|1 3", "context Rebase 2 commits from side to " + commit(repo, "main~1"),
				"git " + repo + " log --format=%s -3 side = side two|side one|main commit",
				// 'side two' alone moved again leaves 'side one' unreachable: the tag kept for it is named by today's date.
				"subject side two", "tick main", "subject side two", "drag 0 4", "context Rebase 1 commit from side to " + commit(repo, "main^2"), "press Add Tag",
				"git " + repo + " tag --list rebase-remaining-* = rebase-remaining-" + java.time.LocalDate.now());
	}

	@Test
	void messageFilterFindsTheCommitBySubject(@TempDir Path repo) throws Exception {
		// First an amend from a shell and View > Refresh: the amended merge takes the place of the old one, which no ref
		// reaches any more, so the second commit is row 3 again. Then the one row left has its date measured, so it is
		// drawn beside the author, not over it. Last, with a long branch merged and the list scrolled to its end, the
		// filter's one row is painted, not left above the list's top row.
		mergedRepository(repo);
		git(repo, "checkout", "-q", "-b", "long", "main~2");
		for (int i = 1; i <= 60; i++) {
			git(repo, "commit", "-q", "--allow-empty", "-m", "filler " + i);
		}
		git(repo, "checkout", "-q", "main");
		playLog(repo, "git " + repo + " commit -q --amend -m amended", "menu View/Refresh", "subject amended",
				"row 3", "see Commit " + commit(repo, "main~2"), "text 0 first", "row 0", "see Commit " + commit(repo, "main~3"),
				"measured DateCell", "git " + repo + " merge -q --no-ff long -m more = ", "menu View/Refresh", "text 0 ", "row 60",
				"text 0 first", "painted first commit");
	}

	@Test
	void fileFilterFindsTheCommitThatAddedTheFile(@TempDir Path repo) throws Exception {
		// With only actual refs shown, the commit's details name its own tag 'mc', not 'v1' of the filtered-out merge above it.
		systemProperties.put("norterex.log.details.onlyShowActualCommitRefsWhenFiltered", "true");
		git(mergedRepository(repo), "tag", "mc", "main~1");
		playLog(repo, "text 0 b.txt", "search 0 File (expensive)", "row 0", "see Commit " + commit(repo, "main~1"), "see tags mc",
				"unseen tags mc, v1");
	}

	@Test
	void saveAsWritesAFileAsACommitLeftIt(@TempDir Path repo) throws Exception {
		Path saved = home.resolve("saved/a.txt");
		playLog(mergedRepository(repo), "row 3", "see Commit " + commit(repo, "main~2"), "select a.txt", "menu Open/Save As...",
				"text 0 " + saved, "press Save After", "file " + saved + " second line");
	}

	@Test
	void twoSelectedFilesAreComparedWithEachOther(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		git(repo, "add", "new.txt");
		git(repo, "commit", "-q", "-m", "third commit");
		Files.writeString(repo.resolve("new.txt"), "NEW\n");
		// An untracked file has no HEAD version: its working tree file is compared.
		Files.writeString(repo.resolve("u.txt"), "UNTRACKED\n");
		play(List.of("shell " + repo.getFileName() + " - [", "select a.txt|new.txt", "menu Open/Show Changes", "press Compare with Each Other",
				"shell [a.txt] - [new.txt] - File Compare", "see NEW", "menu File/Close", "windows 1",
				"select a.txt|u.txt", "menu Open/Show Changes", "press Compare with Each Other",
				"shell [a.txt] - [u.txt] - File Compare", "see UNTRACKED", "menu File/Close", "windows 1"), "--open", repo.toString());
	}

	@Test
	void showChangesOfAFileWithADeletedLine(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		Files.writeString(repo.resolve("a.txt"), "first line\n");
		// Then a new file added to the index: HEAD has no version of it, so it is compared with an empty side.
		git(repo, "add", "new.txt");
		play(List.of("shell " + repo.getFileName() + " - [", "select a.txt", "menu Open/Show Changes", "shell a.txt",
				"see second line", "menu File/Close", "windows 1", "select new.txt", "menu Open/Show Changes", "shell new.txt"),
				"--open", repo.toString());
	}

	/** Opens the repository, then its log window, and plays the steps there. */
	private void playLog(Path repo, String... steps) throws Exception {
		List<String> lines = new ArrayList<>(List.of("shell " + repo.getFileName() + " - [", "start --log " + repo, "see Merge branch feature"));
		lines.addAll(List.of(steps));
		play(lines, "--open", repo.toString());
	}

	/** Two commits on main, a branch with one commit, one more on main, the branch merged with --no-ff, a tag. */
	private static Path mergedRepository(Path repo) throws Exception {
		git(repo, "init", "-q", "-b", "main");
		Files.writeString(repo.resolve("a.txt"), "first line\n");
		git(repo, "add", "a.txt");
		git(repo, "commit", "-q", "-m", "first commit");
		Files.writeString(repo.resolve("a.txt"), "first line\nsecond line\n");
		git(repo, "commit", "-q", "-a", "-m", "second commit");
		git(repo, "checkout", "-q", "-b", "feature");
		Files.writeString(repo.resolve("f.txt"), "feature\n");
		git(repo, "add", "f.txt");
		git(repo, "commit", "-q", "-m", "feature commit");
		git(repo, "checkout", "-q", "main");
		Files.writeString(repo.resolve("b.txt"), "b\n");
		git(repo, "add", "b.txt");
		git(repo, "commit", "-q", "-m", "main commit");
		git(repo, "merge", "-q", "--no-ff", "feature", "-m", "Merge branch feature");
		git(repo, "tag", "v1");
		return repo;
	}

	/** The short id of a revision, as the details show it. */
	private static String commit(Path repo, String revision) throws Exception {
		Process git = new ProcessBuilder("git", "rev-parse", "--short=8", revision).directory(repo.toFile()).start();
		return new String(git.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}
}
