/*
 * Matcher with a fixed answer that ignores the text; the constructor is private, so ALWAYS and
 * NEVER are the only instances.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConstantMatcher implements TextMatcher {
	@Override
	public boolean doesMatch(@NotNull String text) {
		return result;
	}

	public static final TextMatcher ALWAYS = new ConstantMatcher(true);
	public static final TextMatcher NEVER = new ConstantMatcher(false);

	///////////////////////////////////////////////////////////////////////////////

	private final boolean result;

	private ConstantMatcher(final boolean result) {
		this.result = result;
	}
}
