/*
 * Inverts the delegate's answer, so a text matches exactly when the delegate rejects it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class NegatingMatcher extends WrappingMatcher {
	public NegatingMatcher(final TextMatcher delegate) {
		super(delegate);
	}

	@Override
	public boolean doesMatch(@NotNull String text) {
		return !super.doesMatch(text);
	}
}
