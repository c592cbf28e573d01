/*
 * Matches whole strings against a glob with * and ? wildcards. The constructor normalizes the
 * pattern, parses it into PathPart elements that each pair a preceding wildcard with a literal,
 * and checks that the parts print back as the normalized pattern. doesMatch walks the parts in
 * order and passes a text offset from one to the next. It accepts when the offset reaches the end
 * of the text, or when the last part accepts the remaining text. Subclasses change how literals
 * are found by overriding matchLiteralAt and indexAfterLiteral.
 */
package norterex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Format of glob definitions:
 *   -> only supported glob wildcard characters are * and ?.
 *   -> two successive asterisks form a wildcard of their own.
 *   -> an asterisk followed by a question mark is normalized to a question mark
 *      followed by an asterisk.
 *   -> everything else "matches" exactly.
 */
public class GlobMatcher implements TextMatcher {
	/**
	 * Moves ? ahead of * (a*?b becomes a?*b) and replaces ** with *. A pattern that began with **
	 * gets one star put back in front afterwards, so its leading double star survives.
	 */
	public static String normalize(@NotNull String pattern) {
		pattern = TextUtils.replaceRepeatedly(pattern, "*?", "?*");
		final boolean startsWithTwoStars = pattern.startsWith("**");
		pattern = TextUtils.replaceRepeatedly(pattern, "**", "*");
		if (startsWithTwoStars) {
			Assertions.check(pattern.startsWith("*"));
			pattern = '*' + pattern;
		}
		return pattern;
	}

	public GlobMatcher(@NotNull String pattern) {
		this(pattern, true);
	}

	/**
	 * A single * part gets starMatchesSeparator as its flag, while a ** part always gets true.
	 */
	public GlobMatcher(@NotNull String pattern, final boolean starMatchesSeparator) {
		elements = new LinkedList<PathPart>();
		pattern = normalize(pattern);
		this.pattern = pattern;
		this.starMatchesSeparator = starMatchesSeparator;

		parse(pattern);

		final StringBuilder recombinedPatternBuilder = new StringBuilder();
		for (final PathPart pathPart : elements) {
			recombinedPatternBuilder.append(pathPart.toString());
		}
		final String recombinedPattern = recombinedPatternBuilder.toString();
		// Parsing must be lossless: joining every part's toString has to give back the normalized
		// pattern, otherwise Assertions.error is called.
		if (!pattern.equals(recombinedPattern)) {
			Assertions.error("Definition '" + pattern + "' not correctly split (result: '" + recombinedPattern + "')!");
		}
	}

	@Override
	public final boolean doesMatch(@NotNull final String text) {
		int textOffset = 0;
		PathPart lastElement = null;
		final Iterator<PathPart> iterator = elements.iterator();
		while (iterator.hasNext()) {
			final PathPart pathPart = iterator.next();
			lastElement = pathPart;
			// Each part consumes text from the offset the previous part left and returns the new
			// offset; a negative result ends the match.
			textOffset = pathPart.matchEnd(text, textOffset);
			if (textOffset < 0) {
				return false;
			}
		}

		// If text remains, only the last part may still accept it through matchesTail. An empty
		// pattern has no parts, so it matches only the empty text.
		if (textOffset == text.length()) {
			return true;
		}
		else {
			if (lastElement == null) return false;
			return lastElement.matchesTail(text, textOffset);
		}
	}

	@Override
	public final boolean equals(final Object other) {
		// Equality and hash code compare only the normalized pattern string, even across
		// subclasses.
		if (!(other instanceof GlobMatcher)) {
			return false;
		}

		final String otherString = ((GlobMatcher) other).toString();
		return toString().equals(otherString);
	}

	@Override
	public final int hashCode() {
		return toString() != null ? toString().hashCode() : 0;
	}

	@Override
	public final String toString() {
		return pattern;
	}

	/**
	 * Exact match anchored at startIndex: returns the index just past the literal, or -1.
	 */
	protected int matchLiteralAt(String literal, String text, int startIndex) {
		if (text.startsWith(literal, startIndex)) {
			return startIndex + literal.length();
		}
		else {
			return -1;
		}
	}

	/**
	 * Finds the first occurrence at or after startIndex and returns the index after it; for ab in
	 * xxabab from 0 this is 2 + 2 = 4.
	 */
	protected int indexAfterLiteral(final String literal, final String text, final int startIndex) {
		final int literalIndex = text.indexOf(literal, startIndex);
		if (literalIndex < 0) return -1;
		return literalIndex + literal.length();
	}

	///////////////////////////////////////////////////////////////////////////////

	private final List<PathPart> elements;
	private final String pattern;
	final boolean starMatchesSeparator;

	/**
	 * Splits at each wildcard and adds the literal before it together with the wildcard that came
	 * before that literal. A star at the position where ** is found becomes one ** token. Example:
	 * a*b?c gives ("", a), (*, b) and (?, c).
	 */
	private void parse(final String glob) {
		String previousToken = "";
		int offset = 0;
		while (offset < glob.length()) {
			int tokenIdx1 = glob.indexOf("**", offset);
			final int tokenIdx2 = glob.indexOf("*", offset);
			final int tokenIdx3 = glob.indexOf("?", offset);

			int tokenIdx = tokenIdx2;
			if (tokenIdx >= 0 && (tokenIdx3 < 0 || tokenIdx3 > tokenIdx2)) {
				addElement(glob.substring(offset, tokenIdx), previousToken);

				if (tokenIdx1 == tokenIdx) {
					previousToken = "**";
				} else {
					previousToken = "*";
				}
				offset = tokenIdx + previousToken.length();
			}
			else if (tokenIdx3 >= 0 && (tokenIdx < 0 || tokenIdx > tokenIdx3)) {
				tokenIdx = tokenIdx3;
				addElement(glob.substring(offset, tokenIdx), previousToken);

				previousToken = "?";
				offset = tokenIdx + previousToken.length();
			}
			else {
				break;
			}
		}

		// The literal after the last wildcard, even when empty, is always added, so a trailing *
		// or ? yields a part with an empty literal.
		addElement(glob.substring(offset), previousToken);
	}

	private void addElement(final String literal, final String previousToken) {
		final PathPart pathPart;
		if (Objects.equals(previousToken, "**")) {
			pathPart = new LiteralPart(this, literal, "**", true);
		} else if (Objects.equals(previousToken, "*")) {
			pathPart = new LiteralPart(this, literal, "*", starMatchesSeparator);
		} else if (Objects.equals(previousToken, "?")) {
			pathPart = new SingleCharPart(this, literal);
		} else {
			// Only an empty literal with no wildcard before it, which can only be the leading one,
			// is skipped.
			if (literal.length() == 0) {
				return;
			}

			pathPart = new PatternPart(this, literal);
		}

		elements.add(pathPart);
	}
}
