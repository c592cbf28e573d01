package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A client source that can also test whether a given client matches.
 */
public interface ClientMatcher extends ClientSource {

	/**
	 * Checks whether the given value matches.
	 *
	 * @param hash Value to compare with.
	 * @return Whether it matches.
	 */
	boolean matches(@NotNull TextSource2 hash);
}
