package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program as a user starts it, with a home directory of the test's own: the options
 * that answer without a window, and the window that a first start opens.
 */
class NorteRexStartTest extends GuiTest {

	@Test
	void defaultThemeFilesAreWrittenIntoTheSettings() throws Exception {
		run("--write-default-theme-file");
		Path settings = home.resolve(SETTINGS);
		String light = Files.readString(settings.resolve("own-light.theme"));
		assertTrue(light.contains("extends=norterex-light-theme.properties"), light);
		assertTrue(Files.readString(settings.resolve("own-dark.theme")).contains("extends=norterex-dark-theme.properties"));
	}

	@Test
	void indexListingNamesTheStagedFiles(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q");
		Files.writeString(repo.resolve("a.txt"), "hi\n");
		// A blob above JGit's 50 MiB streaming threshold is listed with its size as well.
		Files.write(repo.resolve("big.bin"), new byte[50 * 1024 * 1024 + 1]);
		git(repo, "add", "a.txt", "big.bin");
		String output = run("--list-index", repo.toString());
		assertTrue(output.lines().anyMatch(line -> line.startsWith("100644") && line.endsWith("a.txt")), output);
		assertTrue(output.lines().anyMatch(line -> line.contains(" 52428801") && line.endsWith("big.bin")), output);
	}

	@Test
	void statusMarksModifiedAndUntrackedFiles(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q");
		Files.writeString(repo.resolve("a.txt"), "hi\n");
		Files.writeString(repo.resolve("same.txt"), "hi\n");
		Files.writeString(repo.resolve("flagged.txt"), "hi\n");
		Files.writeString(repo.resolve("staged.txt"), "hi\n");
		git(repo, "add", "a.txt", "same.txt", "flagged.txt", "staged.txt");
		git(repo, "commit", "-q", "-m", "first");
		git(repo, "update-index", "--assume-unchanged", "flagged.txt");
		Files.writeString(repo.resolve("a.txt"), "changed\n");
		Files.writeString(repo.resolve("new.txt"), "new\n");
		Files.writeString(repo.resolve("staged.txt"), "staged\n");
		git(repo, "add", "staged.txt");
		List<String> lines = run("--status", repo.toString()).lines().toList();
		// the index status stands in the first column, the working tree status in the second
		assertTrue(lines.contains("    M   /a.txt"), lines::toString);
		assertTrue(lines.contains("    ?   /new.txt"), lines::toString);
		assertTrue(lines.contains("  M     /staged.txt"), lines::toString);
		assertTrue(lines.stream().noneMatch(line -> line.endsWith("/same.txt") || line.endsWith("/flagged.txt")), lines::toString);
	}

	@Test
	void firstStartOpensTheSetupWizardBehindTheLicenceCheck(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q");
		Process process = start("--open", repo.toString());
		Path log = home.resolve(SETTINGS + "/logs/log.txt");
		try {
			long end = System.currentTimeMillis() + 90_000;
			while (!(Files.exists(log) && Files.readString(log).contains("Showing dialog")) && System.currentTimeMillis() < end) {
				assertTrue(process.isAlive(), () -> "exited: " + process.exitValue());
				Thread.sleep(500);
			}
		} finally {
			process.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
		}
		String text = Files.readString(log);
		assertTrue(text.contains("License setup (status 1, first run true)"), text);
		assertTrue(text.contains("Showing dialog"), text);
		assertTrue(!text.contains("SEVERE"), text);
	}

	@Test
	void openShowsTheWorkingTreeOfARepository(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		play(List.of("shell " + repo.getFileName() + " - [", "see " + repo.getFileName() + " (main)", "see Modified"), "--open", repo.toString());
	}

	/**
	 * Closing the window of a repository whose branch is a commit ahead of its upstream (the Journal lists it) warns; Exit Now ends
	 * the program, which saves its settings (the warning's "Don't show again" too), so the next start asks no crash-report question.
	 */
	@Test
	void closingTheWindowWarnsOfUnpushedCommitsAndEndsTheProgram(@TempDir Path dir) throws Exception {
		Path origin = repositoryWithHistory(Files.createDirectories(dir.resolve("origin")));
		git(dir, "clone", "-q", origin.toString(), "clone");
		Path clone = dir.resolve("clone");
		git(clone, "commit", "-q", "--allow-empty", "-m", "unpushed");
		List<String> steps = new ArrayList<>(EVALUATION_SETUP);
		// A log window opened, its Author filter turned off and closed first: the setting is saved with the others.
		steps.addAll(List.of("shell clone - [", "start --log " + clone, "see Commits", "search 0 Author", "close", "windows 1",
				"commit unpushed", "close", "see Are you sure to close without having pushed commits?", "check Don't show again",
				"press Exit Now", "file " + home.resolve("never") + " -"));
		Process app = startClass(GuiScript.class, Files.write(home.resolve("script.txt"), steps).toString(), "--open", clone.toString());
		boolean ended = app.waitFor(150, TimeUnit.SECONDS);
		app.descendants().forEach(ProcessHandle::destroyForcibly);
		app.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
		assertTrue(ended && app.exitValue() == 0, () -> readQuietly(home.resolve(SETTINGS + "/logs/log.txt")));
		assertTrue(readQuietly(home.resolve(SETTINGS + "/confirmations.xml")).contains("close.unpushedCommits"));
		assertTrue(readQuietly(home.resolve(SETTINGS + "/settings.xml")).contains("\"key-author\" type=\"boolean\" value=\"false\""));
		assertTrue(playAgain(List.of("shell clone - ["), "--open", clone.toString()).contains("SCRIPT DONE"), "the next start opens the window without a question");
	}

	@Test
	void logShowsTheCommitsOfARepository(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		git(repo, "add", "-A");
		git(repo, "commit", "-q", "-m", "third commit");
		String head = Files.readString(repo.resolve(".git/refs/heads/main")).trim();
		// The log opens for a repository the program knows: the first start adds it.
		play(List.of("shell " + repo.getFileName() + " - [", "start --log " + repo, "see Commit " + head.substring(0, 8), "see third commit"), "--open", repo.toString());
	}

	@Test
	void blameShowsTheLinesOfAFile(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		play(List.of("see second line"), "--blame", repo.resolve("a.txt").toString());
	}

	@Test
	void investigateShowsTheHistoryOfAFile(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		String head = Files.readString(repo.resolve(".git/refs/heads/main")).trim();
		play(List.of("see " + head, "see second line"), "--investigate", repo.resolve("a.txt").toString());
	}

	@Test
	void secondStartHandsItsRequestToTheRunningApp(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		play(List.of("shell " + repo.getFileName() + " - [", "start --blame " + repo.resolve("a.txt"), "shell Blame for a.txt"), "--open", repo.toString());
	}

	@Test
	void fetchAsksForThePasswordThroughTheRunningApp(@TempDir Path server, @TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		git(server, "clone", "-q", "--bare", repo.toString(), "origin.git");
		String head = Files.readString(repo.resolve(".git/refs/heads/main")).trim();
		try (GitHttpServer http = new GitHttpServer(server, "bob", "secret")) {
			git(repo, "remote", "add", "origin", http.url("origin.git"));
			play(List.of("shell " + repo.getFileName() + " - [", "menu Remote/Fetch", "shell Login", "text 0 bob", "text 1 secret", "press Login",
					"see Retype Again", "text 0 master1", "text 1 master1", "press OK", "file " + repo.resolve(".git/FETCH_HEAD") + " " + head), "--open", repo.toString());
		}
	}
}
