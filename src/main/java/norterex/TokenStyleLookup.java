package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the match kind that a line of the blame origin view, or one of its highlights, is
 * painted with.
 */
final class TokenStyleLookup {

	private TokenStyleLookup() {
	}

	/**
	 * The kind of the line's current highlight; null when the line has none.
	 */
	@Nullable
	static MatchKind find(@NotNull LineState line) {
		return kindOf(line.currentHighlight());
	}

	@Nullable
	static MatchKind kindOf(@Nullable ComparisonMode mode) {
		if (mode == null) {
			return null;
		}
		switch (mode) {
		case similarity:
			return MatchKind.MatchSimilarity;
		case inPlace:
			return MatchKind.MatchInPlace;
		default:
			return MatchKind.MatchCreation;
		}
	}
}
