package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the title of a blame window from what is blamed.
 */
public class NameFactory {

	private NameFactory() {
	}

	/**
	 * @param subject the blamed path, with "@revision" when a revision is given
	 */
	@NotNull
	public static String create(@NotNull String subject) {
		return "Blame for " + subject;
	}
}
