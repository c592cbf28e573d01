package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * How the origin of a changed block compares the letter case of lines: exactly, or ignoring case.
 */
public enum LineMatchMode {
	EXACT, IGNORE_CASE;

	/**
	 * The matcher of this mode; ignoring case, both sides are lower-cased before they are aligned.
	 */
	@NotNull
	public OriginMatcher createMatcher() {
		final TextDiffAligner aligner = TextDiffAligner.createDefault();
		if (this == EXACT) {
			return aligner;
		}
		return (lines, lineIndex, otherLines, path, oldOffset, newOffset) ->
				aligner.match(toLowerCase(lines), lineIndex, toLowerCase(otherLines), path, oldOffset, newOffset);
	}

	@NotNull
	private static List toLowerCase(@NotNull List lines) {
		final List lowerCased = new ArrayList(lines.size());
		for (Object line : lines) {
			lowerCased.add(((String) line).toLowerCase(Locale.ROOT));
		}
		return lowerCased;
	}
}
