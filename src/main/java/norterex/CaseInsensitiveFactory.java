/*
 * Makes matching case-insensitive by lowercasing the definition before the delegate builds its
 * matcher, and lowercasing each text through LowerCaseMatcher.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CaseInsensitiveFactory extends WrappingFactory {
	@NotNull
	public static MatcherFactory wrapIfCaseInsensitive(
			final boolean isCaseInsensitive, @NotNull final MatcherFactory delegate) {
		// Returns the delegate itself when case must be respected.
		if (isCaseInsensitive) {
			return new CaseInsensitiveFactory(delegate);
		}
		else {
			return delegate;
		}
	}

	public CaseInsensitiveFactory(@NotNull final MatcherFactory delegate) {
		super(delegate);
	}

	@NotNull @Override
	public TextMatcher create(@NotNull String definition) {
		definition = definition.toLowerCase();
		return new LowerCaseMatcher(super.create(definition));
	}
}
