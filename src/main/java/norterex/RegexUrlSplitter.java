/*
 * Splits text into plain runs and links with a regular expression obtained from UrlPatternBuilder.
 * If that pattern is empty or fails to compile, a warning is logged for the compile failure and
 * every paragraph goes to the sink as a single text run.
 */
package norterex;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;

final class RegexUrlSplitter implements UrlSplitter {

	private final Pattern urlPattern;

	RegexUrlSplitter() {
		final UrlPatternBuilder urlPatternBuilder = new UrlPatternBuilder(this);
		final String patternCode = urlPatternBuilder.getPattern();
		Pattern linkPattern = null;
		if (patternCode.length() > 0) {
			try {
				linkPattern = Pattern.compile(patternCode);
			} catch (PatternSyntaxException e) {
				final Logger2 logger = LoggerFactory.getLogger("log.message.formatter");
				logger.warn("Ignoring invalid url pattern: " + patternCode, e);
			}
		}
		urlPattern = linkPattern;
	}

	@Override
	public void splitUrls(@NotNull String paragraph, @NotNull UrlSplitSink sink) {
		if (paragraph == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (sink == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		final String normalized = TextUtils.normalizeNewlines(paragraph);
		if (urlPattern != null) {
			final List<String> list = TextUtils.splitKeepMatches(normalized, urlPattern);
			boolean link = false;
			// Pieces alternate, starting with text: positions 0, 2, 4 go to onText and 1, 3, 5 to
			// onLink, with the piece as both href and title.
			for (String item : list) {
				if (link) {
					sink.onLink(item, item);
				} else {
					sink.onText(item);
				}
				link = !link;
			}
		} else {
			sink.onText(normalized);
		}
	}

}
