/*
 * Common contract: a matcher answers whether one text matches its definition.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextMatcher {
	boolean doesMatch(@NotNull String text);
}
