package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import update.server.UpdateServer;

/**
 * Preferences, the Help menu's commands, the update check against the update server's
 * replacement and the updater, as a new user meets them.
 */
class PreferencesTest extends GuiTest {

	/** The welcome dialog that a start without a repository shows first. */
	private static final String CLOSE_WELCOME = "press Cancel";

	/** A changed date format and theme are saved and, with a repository open, the program restarts: it ends and starts again. */
	@Test
	void preferencesAreSavedAndTheProgramRestarts(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		// A Git executable whose path is longer than 30 characters.
		Path git = Files.createSymbolicLink(Files.createDirectories(home.resolve("tools/git-installed-by-the-user")).resolve("git"), Path.of("/usr/bin/git"));
		List<String> steps = new ArrayList<>(EVALUATION_SETUP);
		steps.addAll(List.of("shell " + repo.getFileName(), "menu Edit/Preferences", "shell Preferences", "select User Interface", "text 0 yyyy-MM-dd",
				"item 0 Dark (independent of system)", "select Executables", "combo 0 " + git, "press OK", "see The changed settings should be applied now.",
				"file " + home.resolve(SETTINGS + "/settings.xml") + " value=\"yyyy-MM-dd\"", "file " + home.resolve(SETTINGS + "/settings.xml") + " key=\"theme\" type=\"String\" value=\"dark\"",
				"file " + home.resolve(SETTINGS + "/settings.xml") + " " + git,
				"press Restart Now", "file " + home.resolve("never") + " -"));
		Process app = startClass(GuiScript.class, Files.write(home.resolve("script.txt"), steps).toString(), "--open", repo.toString());
		boolean ended = app.waitFor(150, TimeUnit.SECONDS);
		app.descendants().forEach(ProcessHandle::destroyForcibly);
		app.destroyForcibly();
		List<ProcessHandle> restarted = List.of();
		for (long end = System.currentTimeMillis() + 90_000; ended && restarted.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(300)) {
			restarted = ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("-Duser.home=" + home)
					&& !p.info().commandLine().orElse("").contains(GuiScript.class.getName())).toList();
		}
		restarted.forEach(p -> p.descendants().forEach(ProcessHandle::destroyForcibly));
		restarted.forEach(ProcessHandle::destroyForcibly);
		assertTrue(ended, "the program ends for the restart");
		assertEquals(1, restarted.size(), "the program starts again");
	}

	/** The editors' font size changed twice in one session: each change takes effect at once; the family list keeps the display's families. */
	@Test
	void editorFontChangesTakeEffectEachTime(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		List<String> steps = new ArrayList<>(List.of("shell " + repo.getFileName(), "select a.txt"));
		for (String size : List.of("18", "24")) {
			steps.addAll(List.of("menu Edit/Preferences", "shell Preferences", "select Built-in Text Editors", "item 0 Sans", "combo 1 " + size, "press OK", "font 3 " + size));
		}
		play(steps, "--open", repo.toString());
	}

	/** An accelerator assigned in Customize is kept in the accelerators file, which the next start reads. */
	@Test
	void customizedAcceleratorIsSaved() throws Exception {
		play(List.of(CLOSE_WELCOME, "menu Edit/Customize...", "shell Customize", "text 0 Add Group", "key 1 ctrl+alt+g",
				"press Assign", "press OK", "file " + home.resolve(SETTINGS + "/accelerators.xml") + " repositoryAddGroup"));
	}

	@Test
	void spellCheckMarksAWordOffersSuggestionsAndAddsToTheDictionary(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		play(List.of("shell " + repo.getFileName(), "menu Edit/Preferences", "shell Preferences", "select Spell Checker", "press Add...",
				"see Please select a dictionary file.", "text 0 /usr/share/hunspell/en_US.dic", "text 1 en_US", "press OK", "press OK",
				"write This is a tset of speling", "caret speling", "keymenu spelling", "see This is a tset of spelling", "caret tset",
				"keymenu Add to Dictionary", "file " + home.resolve(SETTINGS + "/my-words.dic") + " tset"), "--open", repo.toString());
	}

	/**
	 * The installation's lib/ff-merge.sh, run by the default tool Fast-Forward Merge of a branch that is not checked out, then from
	 * the log window's Tools menu (the Branches view's refresh that follows reselects the branch), where it refuses a branch with no upstream.
	 */
	@Test
	void fastForwardMergeToolMovesABranchToItsTrackingBranch(@TempDir Path dir) throws Exception {
		Path clone = cloneBehindItsOrigin(dir);
		git(clone, "branch", "-q", "topic", "main");
		git(clone, "branch", "-q", "-u", "origin/main", "topic");
		play(List.of("shell clone - [", "pick main", "context Fast-Forward Merge", "press Proceed", "git " + clone + " log -1 --format=%s main = third commit",
				"start --log " + clone, "see Commits", "pick topic", "menu Tools/Fast-Forward Merge", "press Proceed",
				"git " + clone + " log -1 --format=%s topic = third commit", "pick ▶ other", "menu Tools/Fast-Forward Merge", "press Proceed",
				"see Command Tool Fast-Forward Merge produced warnings."), "--open", clone.toString());
	}

	/** The installation's lib/git-forward-merge.sh, run by the default tool Merge Directly To on two selected branches. */
	@Test
	void mergeDirectlyToolMergesIntoABranchThatIsNotCheckedOut(@TempDir Path dir) throws Exception {
		Path clone = cloneBehindItsOrigin(dir);
		Files.writeString(clone.resolve("other.txt"), "other\n");
		git(clone, "add", "other.txt");
		git(clone, "commit", "-q", "-m", "other commit");
		git(clone, "branch", "-q", "--unset-upstream", "main");
		play(List.of("shell clone - [", "select main|▶ other", "context Merge Directly To: other -> main", "press Proceed",
				"git " + clone + " branch --contains other --format=%(refname:short) = main|other"), "--open", clone.toString());
	}

	/** A clone whose main is one commit behind its fetched tracking branch, with the branch other checked out. */
	private static Path cloneBehindItsOrigin(Path dir) throws Exception {
		Path origin = repositoryWithHistory(Files.createDirectories(dir.resolve("origin")));
		git(dir, "clone", "-q", origin.toString(), "clone");
		git(origin, "commit", "-q", "-a", "-m", "third commit");
		Path clone = dir.resolve("clone");
		git(clone, "fetch", "-q");
		git(clone, "checkout", "-q", "-b", "other");
		return clone;
	}

	/** Authentication > Show Password... on a login whose password was not ticked to be stored shows it and sets up no password store. */
	@Test
	void showPasswordOfALoginNotStoredStoresNothing(@TempDir Path server, @TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		git(server, "clone", "-q", "--bare", repo.toString(), "origin.git");
		try (GitHttpServer http = new GitHttpServer(server, "bob", "secret")) {
			git(repo, "remote", "add", "origin", http.url("origin.git"));
			play(List.of("shell " + repo.getFileName() + " - [", "menu Remote/Fetch", "shell Login", "text 0 bob", "text 1 secret", "uncheck Store password",
					"press Login", "file " + repo.resolve(".git/FETCH_HEAD") + " main", "menu Edit/Preferences", "shell Preferences", "select Authentication",
					"select user: bob", "press Show Password...", "see secret"), "--open", repo.toString());
		}
		assertFalse(Files.exists(home.resolve(SETTINGS + "/passwords")));
	}

	@Test
	void findCommandOpensItsList() throws Exception {
		play(List.of(CLOSE_WELCOME, "menu Help/Find Command...", "shell Find Command", "see Action name"));
	}

	@Test
	void updateCheckOffersANewerBuildOnce() throws Exception {
		try (UpdateServer server = new UpdateServer(0, List.of("18.2:0:2026-11-01", "18.3:19000:2026-12-01"))) {
			pointAt(server);
			play(List.of(CLOSE_WELCOME, "menu Help/Check for New Version...", "see NorteRex 18.3 is available.", "see Build 19000 of version 18.3", "press Close"));
		}
		assertFalse(readQuietly(home.resolve(SETTINGS + "/logs/log.txt")).contains("No newer version found"));
	}

	@Test
	void updateCheckReportsTheLatestBuild() throws Exception {
		try (UpdateServer server = new UpdateServer(0, List.of("18.2:0:2026-11-01"))) {
			pointAt(server);
			play(List.of(CLOSE_WELCOME, "menu Help/Check for New Version...", "see You are already using the latest version."));
		}
		assertFalse(readQuietly(home.resolve(SETTINGS + "/logs/log.txt")).contains("Checking for new versions has failed"));
	}

	/**
	 * A second start hands its request to the running program, also in a home that had no
	 * configuration base (~/.config) at the first start and got one during the run (JGit makes it).
	 */
	@Test
	void secondStartHandsOnInAHomeThatGotItsConfigurationBaseDuringTheRun(@TempDir Path repo) throws Exception {
		repositoryWithHistory(repo);
		Path made = home.resolve("made");
		List<String> steps = new ArrayList<>(EVALUATION_SETUP);
		steps.addAll(List.of(CLOSE_WELCOME, "file " + made + " -", "start --open " + repo, "shell " + repo.getFileName()));
		Path script = Files.write(home.resolve("script.txt"), steps);
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder builder = new ProcessBuilder(java, "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), GuiScript.class.getName(),
				script.toString()).redirectErrorStream(true).redirectOutput(home.resolve("output.txt").toFile());
		builder.environment().remove("XDG_CONFIG_HOME");
		builder.environment().put("PATH", Path.of("bin").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process app = builder.start();
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end
				&& !Files.exists(home.resolve(".norterex/18.2/port")) && !Files.exists(home.resolve(SETTINGS + "/port")); ) {
			Thread.sleep(300);
		}
		Files.createDirectories(home.resolve(".config"));
		Files.writeString(made, "-");
		boolean ended = app.waitFor(150, TimeUnit.SECONDS);
		app.descendants().forEach(ProcessHandle::destroyForcibly);
		app.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
		String output = readQuietly(home.resolve("output.txt"));
		assertTrue(ended && output.contains("SCRIPT DONE"), output);
	}

	/** Points the program's setting at the server, in the settings file a user edits. */
	private void pointAt(UpdateServer server) throws Exception {
		Files.createDirectories(home.resolve(SETTINGS));
		Files.writeString(home.resolve(SETTINGS + "/norterex.properties"), "norterex.updateCheck.repositoryBaseUrl=" + server.url() + "\n");
	}

	/**
	 * An update from a local control file and repository replaces the running installation: the
	 * updater asks the running program to exit, builds the new installation, keeps the old one
	 * with its locally changed file as backup and writes its success file.
	 */
	@Test
	void updaterInstallsAnUpdateOverTheRunningProgram(@TempDir Path dir) throws Exception {
		Path install = Files.createDirectories(dir.resolve("install"));
		Files.writeString(install.resolve("old.txt"), "old\n");
		Files.writeString(install.resolve("same.txt"), "same\n");
		Files.writeString(install.resolve("changed.txt"), "changed here\n");
		Files.writeString(install.resolve("checksums"), sha1("old\n") + "\told.txt\n" + sha1("same\n") + "\tsame.txt\n" + sha1("as installed\n") + "\tchanged.txt\n");
		Path updates = Files.createDirectories(dir.resolve("updates/18.2"));
		Path repository = Files.createDirectories(dir.resolve("updates/repo"));
		for (String content : List.of("new\n", "same\n")) {
			Files.writeString(repository.resolve(sha1(content) + ".txt"), content);
		}
		Files.writeString(updates.resolve("control-19000"), String.join("\n", "HEADER", "build=19000", "minRequiredBuild=0", "versionName=18.2.1",
				"majorName=18.2", "majorDate=2026-12-01", "sourceRootUrl=http://127.0.0.1/", "executable32bit=bin/norterex.sh",
				"executable64bit=bin/norterex.sh", "copyPatterns=", "skipPatterns=", "CONTENT", "txt\tf\t" + sha1("new\n") + "\tnew.txt\t4",
				"txt\tf\t" + sha1("same\n") + "\tsame.txt\t5", "signature", ""));

		Path script = home.resolve("app.txt");
		List<String> steps = new ArrayList<>(EVALUATION_SETUP);
		steps.addAll(List.of(CLOSE_WELCOME, "file " + dir.resolve("never") + " -"));
		Files.write(script, steps);
		Process app = startClass(GuiScript.class, script.toString());
		Path log = home.resolve(SETTINGS + "/logs/log.txt");
		for (long end = System.currentTimeMillis() + 90_000; !readQuietly(log).contains("Starting background refreshing") && System.currentTimeMillis() < end; ) {
			Thread.sleep(300);
		}

		Path config = home.resolve(".config/norterex");
		Path handle = Files.createFile(dir.resolve("handle"));
		Path updaterScript = Files.write(dir.resolve("updater.txt"), List.of("press OK", "file " + config.resolve("updater/sy-success") + " "));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process updater = new ProcessBuilder(java, "-Duser.home=" + home, "-Dsmartboot.sourceDirectory=" + dir.resolve("updates"), "-Dguiscript.main=NorteRexUpdater",
				"-cp", System.getProperty("java.class.path"), GuiScript.class.getName(), updaterScript.toString(),
				install.toString(), "19000", handle.toString(), config.toString()).redirectErrorStream(true).start();
		String output = new String(updater.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(updater.waitFor(90, TimeUnit.SECONDS));
		assertTrue(app.waitFor(30, TimeUnit.SECONDS), "the running program exits for the update");
		assertEquals(0, updater.exitValue(), output + readQuietly(config.resolve("updater/sy-log.txt")));

		assertEquals("new\n", Files.readString(install.resolve("new.txt")));
		assertTrue(Files.exists(install.resolve("same.txt")));
		assertFalse(Files.exists(install.resolve("old.txt")));
		List<Path> backups;
		try (var files = Files.list(dir)) {
			backups = files.filter(f -> f.getFileName().toString().startsWith("install~backup")).toList();
		}
		assertEquals(1, backups.size());
		assertEquals("changed here\n", Files.readString(backups.get(0).resolve("changed.txt")));
		assertTrue(Files.exists(config.resolve("updater/sy-success")));
	}

	private static String sha1(String content) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8)));
	}
}
