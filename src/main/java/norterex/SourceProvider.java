package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the factory for building matchers.
 */
public interface SourceProvider {
	/**
	 * Returns the factory that creates the matchers.
	 */
	@NotNull MatcherFactory getSource();
}
