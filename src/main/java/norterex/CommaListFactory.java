package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a matcher for comma separated lists of globbing patterns.
 * If a glob starts with an exclamation mark '!', it is an exclusive glob.
 *   A string matches when it matches at least one inclusive glob (if any are present)
 *   and none of the exclusive globs.
 */
public class CommaListFactory extends WrappingFactory {
	@NotNull @Override
	public TextMatcher create(@NotNull String definition) {
		final List<TextMatcher> includeMatchers = new ArrayList<TextMatcher>();
		final List<TextMatcher> excludeMatchers = new ArrayList<TextMatcher>();
		// Empty tokens are skipped, so an empty or all-comma definition yields no matchers and
		// matches everything.
		final StringTokenizer tokenizer = new StringTokenizer(definition, String.valueOf(','));
		while (tokenizer.hasMoreTokens()) {
			String pattern = tokenizer.nextToken();
			// Only leading spaces are trimmed; trailing spaces reach the delegate, where they mean
			// the end must match.
			pattern = TextUtils.trimChars(pattern, " ", "");

			List<TextMatcher> matchers = includeMatchers;
			if (pattern.startsWith("!")) {
				pattern = pattern.substring(1);
				matchers = excludeMatchers;
			}

			// A lone "!" or an empty token adds nothing, rather than a matcher for an empty
			// pattern.
			if (pattern.length() > 0) {
				matchers.add(super.create(pattern));
			}
		}

		return new IncludeExcludeMatcher(includeMatchers, excludeMatchers);
	}

	////////////////////////////////////////////////////////////////////////////

	public CommaListFactory(@NotNull final MatcherFactory delegate) {
		super(delegate);
	}
}
