/*
 * Lowercases each text before the delegate sees it, to suit delegates built from lowercased
 * definitions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LowerCaseMatcher extends WrappingMatcher {
	public LowerCaseMatcher(final TextMatcher delegate) {
		super(delegate);
	}

	@Override
	public boolean doesMatch(@NotNull String text) {
		return super.doesMatch(text.toLowerCase());
	}
}
