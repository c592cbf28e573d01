package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Where native libraries are looked up: the directories added here are appended to the search
 * path JNA uses ("jna.library.path"), in the order they are added.
 */
public final class LibraryPath {

	private static final String JNA_LIBRARY_PATH = "jna.library.path";

	private static final LibraryPath INSTANCE = new LibraryPath();

	private final List<File> directories = new ArrayList<>();

	private LibraryPath() {
	}

	@NotNull
	public static LibraryPath getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds the directory to the end of the search path; a directory added before is not added
	 * again.
	 */
	public synchronized void add(@NotNull File directory) {
		final File absolute = directory.getAbsoluteFile();
		if (directories.contains(absolute)) {
			return;
		}
		directories.add(absolute);

		final String current = System.getProperty(JNA_LIBRARY_PATH);
		final String path = current == null || current.isEmpty()
				? absolute.getPath()
				: current + File.pathSeparator + absolute.getPath();
		System.setProperty(JNA_LIBRARY_PATH, path);
	}
}
