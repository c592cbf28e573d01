package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for texts that come from a hosting provider, such as pull request descriptions.
 */
public final class Texts {

	private Texts() {
	}

	/**
	 * A missing text becomes empty; line endings become "\n" and trailing whitespace is dropped.
	 */
	@NotNull
	public static String normalize(@Nullable String text) {
		if (text == null) {
			return "";
		}
		return TextUtils.normalizeNewlines(text).stripTrailing();
	}
}
