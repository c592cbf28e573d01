package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Combines content and background colour options in one type.
 */
public interface Refreshable6 extends ContentProvider, BackgroundColorOptions {
	/**
	 * The matcher for file search patterns, as the configured pattern type builds it.
	 */
	MatcherFactory getMatcher(boolean visible);

	@NotNull
	MatcherFactory getSource();
}
