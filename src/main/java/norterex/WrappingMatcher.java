/*
 * Base for matchers that change the text or the answer around another matcher; subclasses call
 * super.doesMatch to reach the delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class WrappingMatcher implements TextMatcher {
	private final TextMatcher delegate;

	protected WrappingMatcher(@NotNull final TextMatcher delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean doesMatch(@NotNull final String text) {
		return delegate.doesMatch(text);
	}
}
