/*
 * Appends a space to each text before asking the delegate, to pair with definitions that
 * TrailingSpaceFactory ended with a space.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TrailingSpaceMatcher extends WrappingMatcher {
	final TrailingSpaceFactory factory;

	TrailingSpaceMatcher(TrailingSpaceFactory factory, TextMatcher delegate) {
		super(delegate);
		this.factory = factory;
	}

	@Override
	public boolean doesMatch(@NotNull String text) {
		return super.doesMatch(text + ' ');
	}
}
