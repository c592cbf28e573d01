/*
 * Normalizes text for comparison. normalize passes the text through collapseWhitespace when
 * ignoreCase or ignoreWhitespace is set, then lowercases it when lowerCase is set.
 * equalsNormalized compares the two normalized strings. Case folding comes only from lowerCase,
 * while ignoreCase controls whether whitespace runs collapse.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TextNormalizer {
	private final boolean ignoreCase;
	private final boolean ignoreWhitespace;
	private final boolean lowerCase;

	public TextNormalizer(boolean ignoreCase, boolean ignoreWhitespace, boolean lowerCase) {
		this.ignoreCase = ignoreCase;
		this.ignoreWhitespace = ignoreWhitespace;
		this.lowerCase = lowerCase;
	}

	public String normalize(String text) {
		String s = text;
		if(this.ignoreCase || this.ignoreWhitespace) {
			s = collapseWhitespace(text, this.ignoreCase, this.ignoreWhitespace);
		}

		if(this.lowerCase) {
			s = s.toLowerCase();
		}

		return s;
	}

	public boolean equalsNormalized(String wText, String newText) {
		String oldS = this.normalize(wText);
		String newS = this.normalize(newText);
		return oldS.equals(newS);
	}

	@NotNull
	private static String collapseWhitespace(@NotNull String text, boolean ignoreCase, boolean ignoreWhitespace) {
		if(text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			int length = text.length();
			StringBuilder out = new StringBuilder(length);
			// Traces for "  A  b ": with both flags it becomes "A b". With only ignoreCase it
			// becomes " A b ". With only ignoreWhitespace it becomes "A  b", because nothing
			// collapses and the result is only trimmed.
			boolean pendingSpace = false;
			int firstNW = -1;
			int lastNW = -1;

			for(int i = 0; i < length; ++i) {
				char ch = text.charAt(i);
				boolean isSpace = isInlineWhitespace(ch);
				if(!isSpace) {
					if(firstNW == -1) {
						firstNW = i;
					}

					lastNW = i;
				}

				if(isSpace && ignoreCase) {
					pendingSpace = true;
				} else {
					if(pendingSpace) {
						// With ignoreWhitespace a pending space is dropped while nothing has been
						// written yet, which removes leading whitespace.
						if(!ignoreWhitespace || out.length() > 0) {
							out.append(' ');
						}

						pendingSpace = false;
					}

					out.append(ch);
				}
			}

			// A trailing run survives as one space only when ignoreWhitespace is off.
			if(pendingSpace && !ignoreWhitespace) {
				out.append(' ');
			}

			String result = out.toString();
			// This path runs only when runs were not collapsed, so out still equals text and the
			// first and last non-space indexes apply to it. Text made only of whitespace leaves
			// firstNW at -1 and is returned unchanged.
			if(ignoreWhitespace && !ignoreCase && firstNW >= 0) {
				result = result.substring(firstNW, lastNW + 1);
			}

			String normalized = result;
			if(normalized == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
			} else {
				return normalized;
			}
		}
	}

	// Whitespace other than line feeds.
	private static boolean isInlineWhitespace(char c) {
		// A line feed is therefore kept as an ordinary char and never collapsed.
		return c != '\n' && Character.isWhitespace(c);
	}
}
