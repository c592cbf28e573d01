package com.miratra.norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repository list, the Files view of the working tree and the Changes preview, played as a
 * new user plays them.
 */
class WorkingTreeTest extends GuiTest {

	@Test
	void filesShowMissingStagedAndRenamedFiles(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		// A rename staged with nothing changed in the working tree.
		git(repo, "checkout", "--", "a.txt");
		git(repo, "mv", "a.txt", "moved.txt");
		git(repo, "add", "new.txt");
		Files.writeString(repo.resolve("gone.txt"), "gone\n");
		git(repo, "add", "gone.txt");
		git(repo, "commit", "-q", "-m", "third commit", "--", "gone.txt");
		Files.delete(repo.resolve("gone.txt"));
		play(List.of("shell " + repo.getFileName() + " - [", "see Missing", "see new.txt", "see a.txt (100%)", "unseen Added Staged"), "--open", repo.toString());
	}

	@Test
	void stateColumnSortsEveryStateBothWays(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		for (String name : List.of("b.txt", "c.txt", "d.txt")) {
			Files.writeString(repo.resolve(name), "one\n");
		}
		git(repo, "add", "b.txt", "c.txt", "d.txt");
		git(repo, "commit", "-q", "-m", "third commit", "--", "b.txt", "c.txt", "d.txt");
		// b.txt staged, c.txt assume unchanged, d.txt unchanged, a.txt modified, new.txt untracked.
		Files.writeString(repo.resolve("b.txt"), "two\n");
		git(repo, "add", "b.txt");
		git(repo, "update-index", "--assume-unchanged", "c.txt");
		play(List.of("see new.txt", "menu View/Show Unchanged Files", "menu View/Show Assume-Unchanged Files", "see d.txt", "see c.txt", "unseen Staged Staged",
				"sort State", "order new.txt|a.txt|c.txt|b.txt|d.txt", "sort State", "order d.txt|b.txt|c.txt|a.txt|new.txt"), "--open", repo.toString());
	}

	@Test
	void copiedWorkingTreeShowsNoChanges(@TempDir Path source, @TempDir Path copies) throws Exception {
		repositoryWithHistory(source);
		git(source, "commit", "-q", "-a", "-m", "third commit");
		Path repo = copies.resolve("copy");
		// A copy keeping the modification times (as cp -a): new inodes and change times, so the
		// index's stat data no longer match.
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, repo.resolve(source.relativize(path).toString()), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		play(List.of("shell copy - [", "see 1 files hidden", "menu View/Show Unchanged Files", "see a.txt"), "--open", repo.toString());
	}

	@Test
	void changesDescribeAModifiedBinaryFile(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q", "-b", "main");
		Files.write(repo.resolve("data.bin"), new byte[] {'A', 0, 'B'});
		git(repo, "add", "data.bin");
		git(repo, "commit", "-q", "-m", "binary");
		Files.write(repo.resolve("data.bin"), new byte[] {'A', 0, 'B', 'C', 'D'});
		play(List.of("shell " + repo.getFileName() + " - [", "select data.bin", "see Size: 3 bytes", "see Size: 5 bytes"), "--open", repo.toString());
	}

	@Test
	void openShowsTheRepositoryInTheStartWindow(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		// The journal lists both commits (row 1) with no file selected.
		play(List.of("shell " + repo.getFileName() + " - [", "see Modified", "row 1", "windows 1"), "--open", repo.toString());
	}

	@Test
	void addOpensTheRepositoryInTheStartWindow(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		play(List.of("press Cancel", "menu Repository/Add or Create...", "combo 0 " + repo, "press OK", "shell " + repo.getFileName() + " - [",
				"see Untracked", "windows 1"));
	}

	@Test
	void initCreatesARepositoryInTheStartWindow(@TempDir Path dir) throws Exception {
		// Then from the log window, on a folder that does not exist yet: the log shows it, with no warning.
		Path second = home.resolve("second");
		play(List.of("press Cancel", "menu Repository/Add or Create...", "combo 0 " + dir, "press OK", "press Initialize",
				"shell " + dir.getFileName() + " - [", "git " + dir + " log --format=%s = initial commit", "windows 1",
				"start --log " + dir, "activate Commits", "see initial commit", "menu Repository/Add or Create...", "combo 0 " + second, "press OK",
				"press Initialize", "git " + second + " log --format=%s = initial commit", "see second (master)", "windows 2"));
	}

	@Test
	void cloneOfALocalRepositoryOpensInTheStartWindow(@TempDir Path source, @TempDir Path dir) throws Exception {
		repositoryWithHistory(source);
		play(List.of("press Cancel", "menu Repository/Clone...", "radio Local Git repository", "combo 1 " + source, "press Next >", "press Next >",
				"combo 0 " + dir.resolve("clone"), "press Finish", "shell clone - [", "git " + dir.resolve("clone") + " log -1 --format=%s = second commit",
				"windows 1"));
	}

	@Test
	void repositoryListClosesAndRemovesARepository(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		String row = repo.getFileName() + " (main)";
		play(List.of("shell " + repo.getFileName() + " - [", "see new.txt", "select " + row, "context Close", "select " + row,
				"context Remove...", "press Remove", "unseen " + row), "--open", repo.toString());
	}

	@Test
	void openFromTheListShowsTheRepositoryInTheWindow(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		String row = repo.getFileName() + " (main)";
		play(List.of("shell " + repo.getFileName() + " - [", "see new.txt", "select " + row, "context Close", "unseen new.txt", "select " + row,
				"context Open Repository", "see Modified", "row 1", "windows 1"), "--open", repo.toString());
	}

	@Test
	void openInNewWindowShowsTheRepositoryInASecondWindow(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		String row = repo.getFileName() + " (main)";
		play(List.of("shell " + repo.getFileName() + " - [", "see new.txt", "select " + row, "context Close", "unseen new.txt", "select " + row,
				"context Open Repository in New Window", "windows 2", "see Modified", "close", "windows 1", "select " + row,
				"context Open Repository", "see Modified", "row 1"), "--open", repo.toString());
	}

	@Test
	void branchesShowShortNames(@TempDir Path source, @TempDir Path dir) throws Exception {
		repositoryWithHistory(source);
		git(source, "tag", "v1");
		git(dir, "clone", "-q", source.toString(), "clone");
		git(dir.resolve("clone"), "branch", "feature");
		play(List.of("shell clone - [", "see feature", "expand Tags", "see v1", "unseen refs/"), "--open", dir.resolve("clone").toString());
	}

	@Test
	void missingRepositoryIsRemovedFromTheListOnRequest(@TempDir Path dir) throws Exception {
		Path repo = repositoryWithHistory(Files.createDirectory(dir.resolve("gone")));
		Path moved = dir.resolve("moved");
		Path log = home.resolve(SETTINGS + "/logs/log.txt");
		// Once the repository is closed in the window, it goes missing on disk.
		Thread mover = new Thread(() -> {
			try {
				while (!(Files.exists(log) && Files.readString(log).contains("close [gone"))) {
					Thread.sleep(200);
				}
				Files.move(repo, dir.resolve("elsewhere"));
				Files.writeString(moved, "moved");
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		mover.setDaemon(true);
		mover.start();
		play(List.of("shell gone - [", "select gone (main)", "context Close", "file " + moved + " moved", "select gone (main)",
				"context Open Repository", "shell Missing Repositories", "press Remove", "unseen gone (main)"), "--open", repo.toString());
	}

	@Test
	void copyPathCopiesTheSelectedFile(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		play(List.of("shell " + repo.getFileName() + " - [", "see new.txt", "select new.txt", "menu Edit/Copy Path",
				"clipboard " + repo.resolve("new.txt"), "menu Edit/Copy Name", "clipboard new.txt",
				"menu Edit/Select Committable Files", "menu Edit/Copy Relative Path", "clipboard a.txt"), "--open", repo.toString());
	}

	@Test
	void reloadAfterStagingKeepsTheSelectedFileOnly(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		// The reload that staging starts must neither drop new.txt nor add the first row (a.txt) to the selection.
		play(List.of("see new.txt", "select new.txt", "menu Local/Stage...", "see Added", "menu Edit/Copy Name", "clipboard new.txt"),
				"--open", repo.toString());
	}

	@Test
	void fileFilterCountsTheFilesItHides(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		// Of the two changed files, the pattern shows new.txt and hides a.txt.
		play(List.of("see new.txt", "text 0 new", "unseen a.txt", "see 1 files hidden", "unseen -1 files hidden"), "--open", repo.toString());
	}

	@Test
	void toolBarItemsReadTheirLabels(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		play(List.of("shell " + repo.getFileName() + " - [", "toolbar Sync", "toolbar Rebase HEAD To..."), "--open", repo.toString());
	}

	@Test
	void fileCreatedOutsideTheProgramShows(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		Path log = home.resolve(SETTINGS + "/logs/log.txt");
		// Once the working tree has been scanned, a file appears on disk.
		Thread writer = new Thread(() -> {
			try {
				while (!(Files.exists(log) && Files.readString(log).contains("Root '" + repo + "' scanned."))) {
					Thread.sleep(200);
				}
				// A change in the very moment the first scan ends is at times not picked up (left open);
				// a user's change comes later.
				Thread.sleep(2000);
				Files.writeString(repo.resolve("late.txt"), "late\n");
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		writer.setDaemon(true);
		writer.start();
		// The user works in the window (a change outside is taken up while it is active).
		play(List.of("shell " + repo.getFileName() + " - [", "see new.txt", "select new.txt", "see late.txt"), "--open", repo.toString());
	}
}
