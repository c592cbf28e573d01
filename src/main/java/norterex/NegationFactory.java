package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * If a pattern starts with an exclamation mark, it indicates that all names that do not match are a match.
 */
public final class NegationFactory extends WrappingFactory {
	@NotNull @Override
	public TextMatcher create(@NotNull String definition) {
		// Leading spaces are dropped so " !x" is still a negation; trailing spaces are kept for
		// the trailing-space convention.
		definition = TextUtils.trimChars(definition, " ", "");

		if (definition.startsWith("!")) {
			return new NegatingMatcher(super.create(definition.substring(1)));
		} else {
			return super.create(definition);
		}
	}

	///////////////////////////////////////////////////////////////////////////////

	public NegationFactory(@NotNull final MatcherFactory delegate) {
		super(delegate);
	}
}
