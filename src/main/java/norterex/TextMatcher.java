package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether a text, such as a commit comment key, matches.
 */
public interface TextMatcher {

	boolean matches(@NotNull TextSource2 commitCommentKey);
}

