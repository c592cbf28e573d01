package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * By convention a definition, that does not start with
 *  an asterisk (*) or a question mark (?) matches any string,
 *  that contains the string specified by the definition.
 */
public final class ContainsMatcherFactory extends WrappingFactory {
	/**
	 * Contains matching on top of the trailing-space and prefix conventions, so "foo" matches any
	 * text containing "foo".
	 */
	@NotNull
	public static final MatcherFactory containsFactory =
			new ContainsMatcherFactory(PrefixGlobFactory.trailingSpaceFactory);

	@NotNull @Override
	public TextMatcher create(@NotNull String definition) {
		if (!definition.startsWith("*") && !definition.startsWith("?")) {
			// The leading star turns the definition into a substring match; a definition already
			// starting with a wildcard is passed on unchanged.
			definition = '*' + definition;
		}
		return super.create(definition);
	}

	public ContainsMatcherFactory(@NotNull final MatcherFactory delegate) {
		super(delegate);
	}
}
