package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The convention is that a glob without trailing asterisk or question mark represents
 *  a prefix definition: it matches all strings starting with the specified prefix.
 */
public final class PrefixGlobFactory implements MatcherFactory {
	/**
	 * Shared instance applying the trailing-space convention before the prefix-glob conversion.
	 */
	public static final MatcherFactory trailingSpaceFactory =
			new TrailingSpaceFactory(new PrefixGlobFactory());

	private PrefixGlobFactory() {
	}

	@NotNull @Override
	public TextMatcher create(@NotNull String definition) {
		if (!definition.endsWith(("*")) && !definition.endsWith("?")) {
			// Without a trailing wildcard "abc" would only match "abc" exactly; appending a star
			// makes it match "abcdef" too.
			definition = definition + '*'; // => prefix pattern
		}

		return new GlobMatcher(definition);
	}
}
