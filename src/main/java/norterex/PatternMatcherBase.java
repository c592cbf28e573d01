package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compiles a text pattern into a row filter, matching either the whole extracted text or each
 * NUL-separated part.
 */
abstract class PatternMatcherBase implements ArgObjectFactory {
	/**
	 * Whether to extract and match multiple null-separated values.
	 */
	private final boolean multiValued;

	@Nullable
	protected abstract String extractText(@NotNull Object row);

	@NotNull
	protected abstract MatcherFactory getFactory();

	protected PatternMatcherBase(final boolean multiValued) {
		this.multiValued = multiValued;
	}

	/**
	 * Parses the pattern and returns the resulting evaluator.
	 */
	@NotNull
	public ObjectFilter compile(final String pattern) {
		final TextMatcher matcher = lookupPattern(pattern);
		//noinspection ConstantConditions
		return row -> matches(matcher, row);
	}

	/**
	 * Parses the given pattern.
	 */
	@NotNull
	public TextMatcher lookupPattern(@NotNull final String value) {
		return getFactory().create(value);
	}

	/**
     * Tests whether the match pattern compiled by {@link #compile} matches
     * the row.
	 */
    private boolean matches(@NotNull final TextMatcher rowMatcher, @NotNull final Object row) {
		final String text = extractText(row);
        // Rows with no extractable text never match.
        if (text == null) return false;

		if (!multiValued) {
			return rowMatcher.doesMatch(text);
		}

		// Example: "a\0b" is tested as "a" then "b"; the first match wins and the last part runs
		// to the end of the text.
		int i = 0;
		while (true) {
			// values are separated by null characters
			final int pos = text.indexOf(0, i);
			final String line = pos >= 0 ? text.substring(i, pos) : text.substring(i);
			if (rowMatcher.doesMatch(line))
				return true;

			if (pos < 0)
				return false;

			i = pos + 1;
		}
	}

	@Override
	@NotNull
	public Object createObject(final Object arg) {
		//noinspection ConstantConditions
		return compile((String) arg);
	}
}
