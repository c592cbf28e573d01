/*
 * Accepts text that matches at least one include matcher, or any text when there are none, and
 * matches no exclude matcher.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class IncludeExcludeMatcher implements TextMatcher {
	@Override
	public boolean doesMatch(@NotNull String text) {
		// An empty include list means no restriction rather than matching nothing.
		if (includes.size() > 0) {
			if (!matchesAny(text, includes)) return false;
		}

		if (excludes.size() > 0) {
			if (matchesAny(text, excludes)) return false;
		}

		return true;
	}

	///////////////////////////////////////////////////////////////////////////////

	private final List<TextMatcher> includes;
	private final List<TextMatcher> excludes;

	/**
	 * Both lists are kept as passed, not copied.
	 */
	public IncludeExcludeMatcher(final List<TextMatcher> includes, final List<TextMatcher> excludes) {
		this.includes = includes;
		this.excludes = excludes;
	}

	private boolean matchesAny(@NotNull String text, @NotNull List<TextMatcher> candidates) {
		for (final TextMatcher candidate : candidates) {
			if (candidate.doesMatch(text)) return true;
		}

		return false;
	}
}
