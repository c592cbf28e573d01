/*
 * Compiles each definition as a Java regular expression, with DOTALL so that a dot also matches
 * line terminators.
 */
package norterex;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;

public final class RegexFactory implements MatcherFactory {
	/**
	 * Shared single instance; the constructor is private.
	 */
	public static final MatcherFactory INSTANCE = new RegexFactory();

	@NotNull @Override
	public TextMatcher create(@NotNull String definition) {
		try {
			// The pattern is compiled once per create call, not once per match.
			final Pattern pattern = Pattern.compile(definition, Pattern.DOTALL);
			return new RegexMatcher(pattern);
		}
		catch (PatternSyntaxException e) {
			// an invalid regular expression matches nothing
			return ConstantMatcher.NEVER;
		}
	}

	/////////////////////////////////////////////////////////////////////////////

	private RegexFactory() {
	}
}
