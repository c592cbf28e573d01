package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Matcher whose result ignores the text; only the ALWAYS and NEVER instances exist.
 */
public final class ConstantMatcher implements Matcher3 {
	@Override
	public boolean doesMatch(@NotNull String text) {
		return result;
	}

	public static final Matcher3 ALWAYS = new ConstantMatcher(true);
	public static final Matcher3 NEVER = new ConstantMatcher(false);

	///////////////////////////////////////////////////////////////////////////////

	private final boolean result;

	private ConstantMatcher(final boolean result) {
		this.result = result;
	}
}
