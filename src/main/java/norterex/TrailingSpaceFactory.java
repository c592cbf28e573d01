package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * By convention the space character at the end of a name indicates
 *  that the name must match - except maybe for trailing white space.
 */
public final class TrailingSpaceFactory extends WrappingFactory {
	@NotNull @Override
	public TextMatcher create(@NotNull String definition) {
		// Checked before trimming, since trimming removes the marker space.
		boolean mustMatchEnd = definition.endsWith(" ");
		definition = TextUtils.trimChars(definition, "", " "); // tolerate spaces at the end of the definition
		if (definition.endsWith("*")) {
			// With "ab* " the star already allows any tail, so forcing an exact end would
			// contradict it.
			mustMatchEnd = false; // a trailing glob star wins over a trailing space
		}

		if (mustMatchEnd) {
			// The delegate sees "ab " and the matcher appends a space to each text, so "ab"
			// matches but "abc" does not.
			return new TrailingSpaceMatcher(this, super.create(definition + ' '));
		}
		else {
			if (!definition.endsWith(("*")) && !definition.endsWith("?")) {
				definition = definition + '*'; // => prefix pattern
			}
			return super.create(definition);
		}
	}

	///////////////////////////////////////////////////////////////////////////////

	public TrailingSpaceFactory(@NotNull final MatcherFactory delegate) {
		super(delegate);
	}
}
