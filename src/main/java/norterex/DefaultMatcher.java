/*
 * Base for pattern matchers that build TextMatchers from the trailing-space prefix glob factory,
 * wrapped by CaseInsensitiveFactory.wrapIfCaseInsensitive with true. Subclasses choose the
 * multi-valued mode and supply extractText; the lookup and compile overrides only delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class DefaultMatcher extends PatternMatcherBase {
	protected DefaultMatcher(final boolean multiValued) {
		super(multiValued);
	}

	@Override
	@NotNull
	protected MatcherFactory getFactory() {
		return CaseInsensitiveFactory.wrapIfCaseInsensitive(true, PrefixGlobFactory.trailingSpaceFactory);
	}

	@Override
	@NotNull
	public TextMatcher lookupPattern(@NotNull final String value) {
		return super.lookupPattern(value);
	}

	@Override
	@NotNull
	public ObjectFilter compile(final String pattern) {
		return super.compile(pattern);
	}
}
