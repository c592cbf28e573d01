package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the regular expression with which {@link RegexUrlSplitter} finds links in plain text:
 * a URL scheme and "://", then everything up to the next white space, without trailing
 * punctuation.
 */
final class UrlPatternBuilder {

	private static final String[] SCHEMES = {"https", "http", "ftp", "file"};

	UrlPatternBuilder(@NotNull UrlSplitter splitter) {
	}

	@NotNull
	String getPattern() {
		final StringBuilder pattern = new StringBuilder("\\b(?:");
		for (int i = 0; i < SCHEMES.length; i++) {
			if (i > 0) {
				pattern.append('|');
			}
			pattern.append(SCHEMES[i]);
		}
		pattern.append(")://[^\\s<>\"]*[^\\s<>\".,;:!?)\\]']");
		return pattern.toString();
	}
}
