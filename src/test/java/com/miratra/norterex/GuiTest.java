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

import org.junit.jupiter.api.io.TempDir;

/**
 * Test helper: starts the program as a user starts it, with a home directory of the test's own,
 * and plays a user's steps on its windows through {@link GuiScript}.
 */
abstract class GuiTest {

	/** The settings directory below the home: a home with {@code ~/.config}, as {@link #startClass} gives it. */
	protected static final String SETTINGS = ".config/norterex/18.2";

	@TempDir
	Path home;

	/** System properties the started program gets (its own settings, such as the highest hg version it takes). */
	protected final java.util.Map<String, String> systemProperties = new java.util.LinkedHashMap<>();

	protected Process start(String... args) throws Exception {
		return startClass(NorteRex.class, args);
	}

	protected Process startClass(Class<?> main, String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// A user's home has its configuration directory, where the settings go.
		Files.createDirectories(home.resolve(".config"));
		List<String> command = new ArrayList<>(List.of(java, "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), main.getName()));
		systemProperties.forEach((key, value) -> command.add(1, "-D" + key + "=" + value));
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().remove("XDG_CONFIG_HOME");
		// The installation's bin directory, whose scripts start the helper programs for git.
		builder.environment().put("PATH", Path.of("bin").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		return builder.start();
	}

	/** A new user's way through the licence check: the evaluation, name and e-mail, no crash reports. */
	protected static final List<String> EVALUATION_SETUP = List.of(
			"check I understand and agree to all terms and conditions of the", "press Next >",
			"text 0 Test User", "text 1 test@example.com", "press Next >", "press Next >", "press Next >", "press Finish",
			"uncheck Automatically send 'crash footprints' after an internal error has occurred", "press OK");

	/** Starts the program for a new user, sets it up for evaluation and then plays the steps on its windows. */
	protected void play(List<String> steps, String... args) throws Exception {
		Path script = home.resolve("script.txt");
		List<String> lines = new ArrayList<>(EVALUATION_SETUP);
		lines.addAll(steps);
		Files.write(script, lines);
		List<String> arguments = new ArrayList<>(List.of(script.toString()));
		arguments.addAll(List.of(args));
		Process process = startClass(GuiScript.class, arguments.toArray(new String[0]));
		String output = outputOf(process);
		Path log = home.resolve(SETTINGS + "/logs/log.txt");
		assertTrue(output.contains("SCRIPT DONE"), () -> output + (Files.exists(log) ? readQuietly(log) : ""));
	}

	/** Plays the steps, without the evaluation setup, in another start of the program in the same home; answers its output. */
	protected String playAgain(List<String> steps, String... args) throws Exception {
		Path script = home.resolve("script-again.txt");
		Files.write(script, steps);
		List<String> arguments = new ArrayList<>(List.of(script.toString()));
		arguments.addAll(List.of(args));
		return outputOf(startClass(GuiScript.class, arguments.toArray(new String[0])));
	}

	/**
	 * The program's output once it ends, its steps done or given up. A program that hangs on its way
	 * out (a shutdown hook waiting on a child process) is ended, as a user would end it, and so is one
	 * still running after six minutes.
	 */
	private static String outputOf(Process process) throws Exception {
		java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
		Thread reader = new Thread(() -> {
			try {
				process.getInputStream().transferTo(output);
			}
			catch (java.io.IOException e) {
				// The stream closes when the program is ended.
			}
		});
		reader.start();
		long end = System.currentTimeMillis() + 360_000;
		while (!process.waitFor(1, TimeUnit.SECONDS) && System.currentTimeMillis() < end) {
			String text = output.toString(StandardCharsets.UTF_8);
			if ((text.contains("SCRIPT DONE") || text.contains("AssertionError")) && end - System.currentTimeMillis() > 30_000) {
				end = System.currentTimeMillis() + 30_000;
			}
		}
		process.descendants().forEach(ProcessHandle::destroyForcibly);
		process.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
		reader.join(30_000);
		return output.toString(StandardCharsets.UTF_8);
	}

	protected static String readQuietly(Path file) {
		try {
			return Files.readString(file);
		}
		catch (java.io.IOException e) {
			return e.toString();
		}
	}

	protected static Path repositoryWithHistory(Path repo) throws Exception {
		git(repo, "init", "-q", "-b", "main");
		Files.writeString(repo.resolve("a.txt"), "first line\n");
		git(repo, "add", "a.txt");
		git(repo, "commit", "-q", "-m", "first commit");
		Files.writeString(repo.resolve("a.txt"), "first line\nsecond line\n");
		git(repo, "commit", "-q", "-a", "-m", "second commit");
		Files.writeString(repo.resolve("a.txt"), "first line\nsecond line\nchanged\n");
		Files.writeString(repo.resolve("new.txt"), "new\n");
		return repo;
	}

	protected String run(String... args) throws Exception {
		Process process = start(args);
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(90, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("no exit");
		}
		assertEquals(0, process.exitValue(), output);
		return output;
	}

	protected static void git(Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("git", "-c", "user.name=t", "-c", "user.email=t@example.com"));
		command.addAll(List.of(args));
		assertEquals(0, new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor());
	}
}
