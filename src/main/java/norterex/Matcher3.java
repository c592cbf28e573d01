package norterex;

import org.jetbrains.annotations.NotNull;

public interface Matcher3 {
	/**
	 * Tests whether the whole text satisfies this matcher.
	 */
	boolean doesMatch(@NotNull String text);
}
