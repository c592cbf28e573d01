package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for matchers that pass the text, possibly altered, to a single delegate.
 */
public abstract class WrappingMatcher implements Matcher3 {
	private final Matcher3 delegate;

	protected WrappingMatcher(@NotNull final Matcher3 delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean doesMatch(@NotNull final String text) {
		return delegate.doesMatch(text);
	}
}
