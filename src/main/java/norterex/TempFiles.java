package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

/**
 * The temporary directory of this process, created below the system's temporary directory on
 * first use and removed when the process ends; directories left over by a crashed process are
 * cleaned up on the next start. Files are grouped in sub-directories by category, e.g. "compare".
 */
public final class TempFiles {

	private static File tempDir;
	private static Logger2 log = LoggerFactory.getLogger("norterex.tempfiles");

	private TempFiles() {
	}

	public static synchronized void setLogger(@NotNull Logger2 logger) {
		log = logger;
	}

	/**
	 * Returns the directory of this process, creating it on first use.
	 */
	@NotNull
	public static synchronized File getTempDir() {
		if (tempDir == null || !tempDir.isDirectory()) {
			try {
				tempDir = Files.createTempDirectory(AppLocations.getPrimaryPath().toLowerCase() + "-").toFile();
			} catch (IOException e) {
				// Without a directory of its own the process shares the system's one.
				log.error("Could not create temporary directory", e);
				return new File(SystemProps.tempDir);
			}
			log.info("Temporary directory: " + tempDir);
			final File dir = tempDir;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils2.deleteRecursively(dir), "delete temporary directory"));
		}
		return tempDir;
	}

	/**
	 * Creates a new empty file in the category's directory whose name starts with the prefix and
	 * ends with the suffix.
	 */
	@NotNull
	public static File createTempFile(@NotNull String category, @NotNull String prefix, @NotNull String suffix) throws IOException {
		final StringBuilder start = new StringBuilder(prefix);
		// File.createTempFile needs a prefix of at least three characters.
		while (start.length() < 3) {
			start.append('-');
		}
		return File.createTempFile(start.toString(), suffix, getCategoryDir(category));
	}

	/**
	 * Returns a file named exactly prefix + suffix in a new directory of its own below the
	 * category's directory, so that tools showing the file show a readable name. The file itself
	 * is not created.
	 */
	@NotNull
	public static File createNamedTempFile(@NotNull String category, @NotNull String prefix, @NotNull String suffix) throws IOException {
		final File dir = Files.createTempDirectory(getCategoryDir(category).toPath(), "").toFile();
		return new File(dir, prefix + suffix);
	}

	@NotNull
	private static File getCategoryDir(@NotNull String category) throws IOException {
		final File dir = new File(getTempDir(), category);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Could not create directory " + dir);
		}
		return dir;
	}
}
