/*
 * Builds the factory chains that turn a user definition into a TextMatcher, for regular
 * expressions or globs, with optional case-insensitive matching.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MatcherFactories {
	@NotNull
	public static MatcherFactory createSimple(final boolean isRegex, final boolean isCaseInsensitive) {
		final MatcherFactory delegate;
		if (isRegex) {
			delegate = new NegationFactory(RegexFactory.INSTANCE);
		}
		else {
			delegate = new CommaListFactory(PrefixGlobFactory.trailingSpaceFactory);
		}
		if (isCaseInsensitive) {
			return new CaseInsensitiveFactory(delegate);
		}
		else {
			return delegate;
		}
	}

	@NotNull
	public static MatcherFactory createFull(final boolean isRegex, final boolean isContains, final boolean isCaseInsensitive) {
		if (isRegex)  {
			return new NegationFactory(
					CaseInsensitiveFactory.wrapIfCaseInsensitive(isCaseInsensitive, RegexFactory.INSTANCE));
		}
		else {
			final MatcherFactory base = PrefixGlobFactory.trailingSpaceFactory;
			final WrappingFactory delegate;
			if (isContains) {
				delegate = new NegationFactory(new ContainsMatcherFactory(base));
			}
			else {
				delegate = new CommaListFactory(base);
			}
			return CaseInsensitiveFactory.wrapIfCaseInsensitive(isCaseInsensitive, delegate);
		}
	}
}
