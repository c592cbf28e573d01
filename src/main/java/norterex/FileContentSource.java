/*
 * Serves a file's content by opening a fresh buffered stream on each read and closing it after the
 * consumer returns or throws. The size comes from File.length, which gives 0 for a missing file.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

/**
 * {@link SizedContentSource} backed by a {@link File}.
 */
class FileContentSource implements SizedContentSource {

	private final File file;

	public FileContentSource(File file) {
		this.file = file;
	}

	@Override
	public long getSize() {
		return file.length();
	}

	@Override
	@SneakyThrows
	public <T> T read(StreamConsumer3<T> consumer) {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			return consumer.consume(in);
		} finally {
			// A failure while closing is swallowed, so the consumer's result or exception is what
			// the caller sees.
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
