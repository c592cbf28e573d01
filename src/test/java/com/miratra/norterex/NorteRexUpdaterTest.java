package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the updater as the application hands it an update, with no application running to take
 * over from.
 */
class NorteRexUpdaterTest {

	@Test
	void updaterWithoutARunningAppWritesAFailureFileAndExits(@TempDir Path dir) throws Exception {
		Path settings = Files.createDirectories(dir.resolve("settings"));
		Path handle = Files.createFile(dir.resolve("handle"));
		Path install = Files.createFile(dir.resolve("install.bin"));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process updater = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), NorteRexUpdater.class.getName(),
		                                     install.toString(), "100", handle.toString(), settings.toString())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (!updater.waitFor(90, TimeUnit.SECONDS)) {
			updater.destroyForcibly();
			throw new AssertionError("no exit");
		}
		assertEquals(22, updater.exitValue());
		List<Path> failures;
		try (var files = Files.list(settings.resolve("updater"))) {
			failures = files.filter(f -> f.getFileName().toString().startsWith("sy-failure-")).toList();
		}
		assertEquals(1, failures.size());
		assertTrue(Files.readString(failures.get(0)).contains("could not detect running instance"));
	}
}
