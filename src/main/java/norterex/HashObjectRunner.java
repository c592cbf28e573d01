/*
 * Computes an object id for the bytes of an input stream by running git hash-object --stdin. The
 * stream is fed to the process through HashObjectStreams, and stdout and stderr are buffered in
 * memory. On success the trimmed stdout is parsed as a SHA; a non-zero exit raises
 * CommandException carrying stderr.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HashObjectRunner extends FileCommand {
	public HashObjectRunner(@NotNull RepositoryRoot context, @NotNull GitRunner runner) {
		super(context, runner);
	}

	public TextSource2 hashObject(@Nullable UnixPath path, InputStream input, boolean noFilters, boolean whitespace) throws CommandException {
		// Exactly one of a path or noFilters must be given: the path lets git apply that file's
		// filters, and noFilters skips them.
		Assertions.check(path != null ^ noFilters);

		List<String> options = new ArrayList<String>();
		options.add("--stdin");
		if (noFilters) {
			options.add("--no-filters");
		} else {
			options.add("--path");
			File file = resolveFile(Assertions.checkNotNull(path));
			String stringPath = toRelativePath(file).replace(File.separatorChar, '/');
			options.add(stringPath);
		}

		if (whitespace) {
			options.add("-w");
		}

		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		int exitCode = runWithHandler("hash-object", options, new HashObjectStreams(this, stdout, stderr, input), null, ExecutedCommandListener.DUMMY);
		if (exitCode != 0) {
			// Both outputs are decoded with the platform default charset.
			String error = new String(stderr.toByteArray());
			throw new CommandException("hash-object failed", error);
		}

		String outputString = new String(stdout.toByteArray()).trim();
		return ObjectIds.parseSha(outputString);
	}
}
