package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the matchers for the file search patterns of a view, as the configured pattern type
 * builds them.
 */
public interface ContentProvider {
	/**
	 * The matcher for file search patterns, as the configured pattern type builds it.
	 */
	MatcherFactory getMatcher(boolean visible);

	@NotNull
	MatcherFactory getSource();
}
