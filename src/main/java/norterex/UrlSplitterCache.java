package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the link splitter of the repository configuration last asked for: it links web URLs as
 * the default splitter does, and the issue ids that the configuration's bugtraq entries find to
 * their issue tracker.
 */
public class UrlSplitterCache {
	private static final Logger2 LOG = LoggerFactory.getLogger("log.message.formatter");

	@Nullable private AppRegistry attributes;
	@Nullable private UrlSplitter splitter;

	/**
	 * Without a configuration or bugtraq entries the default splitter is returned.
	 */
	@NotNull
	public synchronized UrlSplitter splitterFor(@Nullable AppRegistry attributes) {
		if (attributes == null || attributes.getLogs().isEmpty()) {
			return UrlSplitter.DEFAULT;
		}
		if (splitter == null || attributes != this.attributes) {
			this.attributes = attributes;
			this.splitter = new BugtraqSplitter(attributes.getLogs());
		}
		return splitter;
	}

	/**
	 * Splits off the URLs first, then links the issue ids within the remaining text.
	 */
	private static final class BugtraqSplitter implements UrlSplitter {
		private final List<Log> logs = new ArrayList<>();
		private final List<Pattern> patterns = new ArrayList<>();

		BugtraqSplitter(@NotNull List<Log> logs) {
			for (Log log : logs) {
				try {
					patterns.add(Pattern.compile(log.getLogRegex()));
					this.logs.add(log);
				} catch (PatternSyntaxException e) {
					LOG.warn("Ignoring invalid bugtraq logregex: " + log.getLogRegex(), e);
				}
			}
		}

		@Override
		public void splitUrls(@NotNull String paragraph, @NotNull UrlSplitSink sink) {
			UrlSplitter.DEFAULT.splitUrls(paragraph, new UrlSplitSink() {
				@Override
				public void onText(@NotNull String text) {
					linkIssues(text, sink);
				}

				@Override
				public void onLink(@NotNull String href, @NotNull String title) {
					sink.onLink(href, title);
				}
			});
		}

		/**
		 * Where several entries match, the earliest match wins.
		 */
		private void linkIssues(@NotNull String text, @NotNull UrlSplitSink sink) {
			int pos = 0;
			while (pos < text.length()) {
				Matcher first = null;
				Log firstLog = null;
				for (int i = 0; i < patterns.size(); i++) {
					final Matcher matcher = patterns.get(i).matcher(text);
					if (matcher.find(pos) && matcher.end() > matcher.start() && (first == null || matcher.start() < first.start())) {
						first = matcher;
						firstLog = logs.get(i);
					}
				}
				if (first == null) {
					break;
				}
				if (first.start() > pos) {
					sink.onText(text.substring(pos, first.start()));
				}
				final String id = first.groupCount() > 0 && first.group(1) != null ? first.group(1) : first.group();
				sink.onLink(firstLog.getUrl().replace("%BUGID%", id), first.group());
				pos = first.end();
			}
			if (pos < text.length()) {
				sink.onText(text.substring(pos));
			}
		}
	}
}
