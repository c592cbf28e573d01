/*
 * Wraps a File as an InputStreamSource: each createStream call opens a new FileInputStream, which
 * the caller must close, and toString reports the absolute path. The factory of returns null for a
 * null file instead of building a source.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple {@link InputStreamSource} that provides a stream of a file.
 */
public final class FileStreamSource implements InputStreamSource {
	@Nullable
	public static InputStreamSource of(
		@Nullable File file
	) {
		return file != null ? new FileStreamSource(file) : null;
	}
	
	public FileStreamSource(@NotNull File file) {
		this.file = file;
	}

	@NotNull
	@Override
	public InputStream createStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	@Override
	public String toString() {
		return file.getAbsolutePath();
	}

	private final File file;
}
