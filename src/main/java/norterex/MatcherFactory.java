/*
 * Turns a definition string into a TextMatcher; implementations are chained through
 * WrappingFactory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MatcherFactory {
	@NotNull
	TextMatcher create(@NotNull String definition);
}
