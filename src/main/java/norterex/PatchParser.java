package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a unified diff and reports its parts to the subclass: each file header, each hunk header
 * (as the old and new {@link BlockRange}) and each hunk line with its index in the patch, counted
 * from 0.
 */
public abstract class PatchParser {

	/**
	 * Called for the "---"/"+++" header pair of a file; the names are as written, e.g. "a/x.txt"
	 * or "/dev/null", the times are null when the header has none. The index is that of the "+++"
	 * line.
	 *
	 * @return the context passed to the hunks of this file
	 */
	protected abstract Object parseFileHeader(String oldFile, String newFile, String oldTime, String newTime, int lineIndex) throws IOException;

	/**
	 * Called for a hunk header; the chunk holds the old and the new {@link BlockRange}.
	 *
	 * @return the context passed to the lines of this hunk
	 */
	@NotNull
	protected abstract Object startChunk(Object context, BlockSplit unifiedChunk, int lineIndex);

	protected abstract void addLine(Object context, PatchLine line, int lineIndex) throws IOException;

	/**
	 * Called for a "\ No newline at end of file" line.
	 */
	protected abstract void markNoNewline(Object context, int lineIndex);

	/**
	 * Reads up to and including the next file header.
	 *
	 * @return the context of that file, or null when no file follows
	 */
	@Nullable
	protected Object parse(@NotNull PatchReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			if (!line.startsWith("--- ")) {
				continue;
			}
			final String next = reader.readLine();
			if (next == null) {
				return null;
			}
			if (!next.startsWith("+++ ")) {
				reader.unread(next);
				continue;
			}
			final String[] oldHeader = splitHeader(line.substring(4));
			final String[] newHeader = splitHeader(next.substring(4));
			return parseFileHeader(oldHeader[0], newHeader[0], oldHeader[1], newHeader[1], reader.getLineIndex());
		}
		return null;
	}

	/**
	 * Reads the hunks that follow a file header, up to the next line that is no hunk header.
	 */
	protected void parseFileBody(Object context, @NotNull PatchReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			if (!line.startsWith("@@")) {
				reader.unread(line);
				return;
			}

			final BlockRange oldRange = parseRange(line, '-');
			final BlockRange newRange = parseRange(line, '+');
			final Object chunkContext = startChunk(context, new BlockSplit(oldRange, newRange), reader.getLineIndex());

			int oldLeft = oldRange.getCount();
			int newLeft = newRange.getCount();
			while (oldLeft > 0 || newLeft > 0) {
				final String hunkLine = reader.readLine();
				if (hunkLine == null) {
					throw new IOException("Patch ends inside the hunk '" + line + "'");
				}
				final int lineIndex = reader.getLineIndex();
				if (hunkLine.startsWith("\\")) {
					markNoNewline(chunkContext, lineIndex);
					continue;
				}
				// Some tools drop the single space of an empty context line.
				final char marker = hunkLine.isEmpty() ? ' ' : hunkLine.charAt(0);
				final String content = hunkLine.isEmpty() ? "" : hunkLine.substring(1);
				switch (marker) {
					case ' ':
						oldLeft--;
						newLeft--;
						addLine(chunkContext, new PatchLine(true, true, content), lineIndex);
						break;
					case '-':
						oldLeft--;
						addLine(chunkContext, new PatchLine(true, false, content), lineIndex);
						break;
					case '+':
						newLeft--;
						addLine(chunkContext, new PatchLine(false, true, content), lineIndex);
						break;
					default:
						throw new IOException("Invalid line " + (lineIndex + 1) + " in hunk '" + line + "': " + hunkLine);
				}
			}

			// The marker for a missing newline follows the last line of the hunk.
			final String after = reader.readLine();
			if (after != null) {
				if (after.startsWith("\\")) {
					markNoNewline(chunkContext, reader.getLineIndex());
				}
				else {
					reader.unread(after);
				}
			}
		}
	}

	/**
	 * Splits "a/x.txt\t2020-01-01 10:00:00" into name and time; the time is null without a tab.
	 */
	@NotNull
	private static String[] splitHeader(@NotNull String header) {
		final int tab = header.indexOf('\t');
		if (tab < 0) {
			return new String[] {header.trim(), null};
		}
		return new String[] {header.substring(0, tab), header.substring(tab + 1).trim()};
	}

	/**
	 * Reads the range after the marker in a hunk header like "@@ -12,5 +12,7 @@"; a range
	 * without a count, like "-3", has one line.
	 */
	@NotNull
	private static BlockRange parseRange(@NotNull String header, char marker) throws IOException {
		final int start = header.indexOf(" " + marker);
		if (start < 0) {
			throw new IOException("Invalid hunk header '" + header + "'");
		}
		int end = header.indexOf(' ', start + 2);
		if (end < 0) {
			end = header.length();
		}
		final String range = header.substring(start + 2, end);
		try {
			final int comma = range.indexOf(',');
			if (comma < 0) {
				return new BlockRange(Integer.parseInt(range), 1);
			}
			return new BlockRange(Integer.parseInt(range.substring(0, comma)), Integer.parseInt(range.substring(comma + 1)));
		}
		catch (NumberFormatException e) {
			throw new IOException("Invalid hunk header '" + header + "'", e);
		}
	}
}
