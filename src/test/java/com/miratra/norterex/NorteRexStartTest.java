package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
class NorteRexStartTest {

	@TempDir
	Path home;

	/**
	 * The program takes a class directory to lie five levels below its installation root, so the
	 * build's class directory is linked in at that depth.
	 */
	private String classPath() throws Exception {
		List<String> entries = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.endsWith("classes") && !entry.endsWith("test-classes")) {
				Path link = home.resolve("install/lib/a/b/classes");
				Files.createDirectories(link.getParent());
				entry = Files.createSymbolicLink(link, Path.of(entry).toAbsolutePath()).toString();
			}
			entries.add(entry);
		}
		return String.join(File.pathSeparator, entries);
	}

	private Process start(String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> command = new ArrayList<>(List.of(java, "-Duser.home=" + home, "-cp", classPath(), NorteRex.class.getName()));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	private String run(String... args) throws Exception {
		Process process = start(args);
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(90, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("no exit");
		}
		assertEquals(0, process.exitValue(), output);
		return output;
	}

	private static void git(Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("git", "-c", "user.name=t", "-c", "user.email=t@example.com"));
		command.addAll(List.of(args));
		assertEquals(0, new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor());
	}

	@Test
	void defaultThemeFilesAreWrittenIntoTheSettings() throws Exception {
		run("--write-default-theme-file");
		Path settings = home.resolve(".norterex/18.2");
		String light = Files.readString(settings.resolve("own-light.theme"));
		assertTrue(light.contains("extends=norterex-light-theme.properties"), light);
		assertTrue(Files.readString(settings.resolve("own-dark.theme")).contains("extends=norterex-dark-theme.properties"));
	}

	@Test
	void indexListingNamesTheStagedFiles(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q");
		Files.writeString(repo.resolve("a.txt"), "hi\n");
		git(repo, "add", "a.txt");
		String output = run("--list-index", repo.toString());
		assertTrue(output.lines().anyMatch(line -> line.startsWith("100644") && line.endsWith("a.txt")), output);
	}

	@Test
	void statusMarksModifiedAndUntrackedFiles(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q");
		Files.writeString(repo.resolve("a.txt"), "hi\n");
		Files.writeString(repo.resolve("same.txt"), "hi\n");
		git(repo, "add", "a.txt", "same.txt");
		git(repo, "commit", "-q", "-m", "first");
		Files.writeString(repo.resolve("a.txt"), "changed\n");
		Files.writeString(repo.resolve("new.txt"), "new\n");
		List<String> lines = run("--status", repo.toString()).lines().map(String::trim).toList();
		assertTrue(lines.contains("M     /a.txt"), lines::toString);
		assertTrue(lines.contains("?     /new.txt"), lines::toString);
		assertTrue(lines.stream().noneMatch(line -> line.endsWith("/same.txt")), lines::toString);
	}

	@Test
	void firstStartOpensTheSetupWizardBehindTheLicenceCheck(@TempDir Path repo) throws Exception {
		git(repo, "init", "-q");
		Process process = start("--open", repo.toString());
		Path log = home.resolve(".norterex/18.2/logs/log.txt");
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
}
