package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A factory for CamelCase patterns, as they are usual with class names.
 */
public final class CamelCaseFactory implements MatcherFactory {
	public static final MatcherFactory CAMEL_CASE = new NegationFactory(new TrailingSpaceFactory(new CamelCaseFactory()));

	/**
	 * Returns the text index after matching pattern humps from "from", or -1; each hump may skip
	 * lowercase text, e.g. "FB" finds "FooBar".
	 */
	public static int indexOfCamelCase(String pattern, final String text, int from) {
		int i = 0;
		int j = from;
		nextCharacter:
		while (i < pattern.length()) {
			final int k = nextHumpIndex(pattern, i);

			// Compare the hump pattern[i..k) with text at j
			if (matchesHumpSegment(text, j, pattern, i, k)) {
				j += k - i;
				i = k;
				continue nextCharacter;
			}

			// The first hump must match right at "from"; it may not skip characters.
			if (i == 0) {
				return -1; // no match
			}

			// The hump does not match: is a Camel Case match possible?
			if (Character.isUpperCase(text.charAt(j))) {
				return -1; // no match
			}

			j++; // start again from here in text

			// Stop when the remaining text is shorter than the remaining pattern.
			if (j > text.length() - (pattern.length() - i)) {
				return -1; // no match
			}
		}

		Assertions.check(j >= 0);
		return j;
	}

	private CamelCaseFactory() {
	}

	@NotNull @Override
	public TextMatcher create(@NotNull String definition) {
		return new CamelCaseMatcher(this, definition);
	}

	///////////////////////////////////////////////////////////////////////////////

	private static boolean matchesHumpSegment(final String text, int j, final String pattern, int i, final int k) {
		while (i < k) {
			if (!charsEqualIgnoringCase(pattern.charAt(i), text.charAt(j))) return false;

			i++;
			j++;
		}
		return true;
	}

	/**
	 * A hump runs to the next upper-case character after i, e.g. "FooBar" from 0 gives 3.
	 */
	private static int nextHumpIndex(final String pattern, int i) {
		// Find the next upper case character
		i++; // Start after first character for the upper case check
		while (i < pattern.length()) {
			if (Character.isUpperCase(pattern.charAt(i))) {
				break;
			}

			i++;
		}
		return i;
	}

	/**
	 * Upper-case pattern letters must match exactly, lower-case ones match either case.
	 */
	private static boolean charsEqualIgnoringCase(char ch1, char ch2) {
		char lch1 = Character.toLowerCase(ch1);
		if (ch1 != lch1) {
			// ch1 is an upper case character: it must match exactly
			return ch1 == ch2;
		}
		else {
			// ch1 is no upper case character: compare ignoring case
			char lch2 = Character.toLowerCase(ch2);
			return lch1 == lch2;
		}
	}
}
