/*
 * Matches a text only when the whole string fits the pattern, because matches() is used rather
 * than find(); pattern b does not match abc.
 */
package norterex;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class RegexMatcher implements TextMatcher {
	@Override
	public boolean doesMatch(@NotNull String text) {
		return pattern.matcher(text).matches();
	}

	///////////////////////////////////////////////////////////////////////////////

	private final Pattern pattern;

	public RegexMatcher(@NotNull final Pattern pattern) {
		this.pattern = pattern;
	}
}
