/*
 * Matches a string when at least one of several glob patterns, split out of one definition string,
 * matches it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

/**
 * A matcher matching if any of the included glob definitions match a string
 */
public final class AnyOfMatcher implements TextMatcher {
	@Override
	public boolean doesMatch(@NotNull String text) {
		// Stops at the first matching glob; with no globs the loop is skipped and every text is
		// rejected.
		for (final GlobMatcher matcher : matchers) {
			if (matcher.doesMatch(text)) {
				return true;
			}
		}

		return false;
	}

	/////////////////////////////////////////////////////////////////////////////

	private final List<GlobMatcher> matchers;

	public AnyOfMatcher(@NotNull final String definitions, final char separator) {
		matchers = new ArrayList<GlobMatcher>();
		// Tokens are split on the single separator character and trimmed, and blank tokens are
		// dropped.
		final StringTokenizer tokenizer = new StringTokenizer(definitions, String.valueOf(separator));
		while (tokenizer.hasMoreTokens()) {
			final String pattern = tokenizer.nextToken().trim();
			if (pattern.length() > 0) {
				matchers.add(new GlobMatcher(pattern));
			}
		}
	}
}
