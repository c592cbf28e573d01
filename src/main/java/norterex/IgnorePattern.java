package norterex;

import org.eclipse.jgit.ignore.FastIgnoreRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One pattern line of a Git ignore file, e.g. {@code *.obj}, {@code /build/} or
 * {@code !keep.txt}, matched against paths relative to the directory of the ignore file.
 */
public final class IgnorePattern {

	/**
	 * Characters that have a meaning in a pattern and are escaped to stand for themselves.
	 */
	private static final String SPECIAL_CHARS = "\\*?[";

	@NotNull
	private final String text;

	@NotNull
	private final FastIgnoreRule rule;

	private IgnorePattern(@NotNull String text, @NotNull FastIgnoreRule rule) {
		this.text = text;
		this.rule = rule;
	}

	/**
	 * Parses a pattern the user entered.
	 *
	 * @throws NorteRexException if it is empty, a comment or no valid pattern
	 */
	@NotNull
	public static IgnorePattern parse(@NotNull String text) throws NorteRexException {
		final IgnorePattern pattern = parse(text, false);
		if (pattern == null) {
			throw new NorteRexException("'" + text + "' is no pattern.");
		}
		return pattern;
	}

	/**
	 * Parses a line of an ignore file; with {@code ignoreCase} the pattern is lower-cased, so it
	 * must be matched against lower-cased paths.
	 *
	 * @return null for an empty line or a comment
	 * @throws NorteRexException if the line is no valid pattern
	 */
	@Nullable
	public static IgnorePattern parse(@NotNull String line, boolean ignoreCase) throws NorteRexException {
		final String text = ignoreCase ? line.toLowerCase() : line;
		final FastIgnoreRule rule = new FastIgnoreRule(text);
		if (rule.isEmpty()) {
			return null;
		}
		checkSyntax(text);
		return new IgnorePattern(line, rule);
	}

	/**
	 * The line that the pattern is written as in an ignore file.
	 */
	@NotNull
	public static String toText(@NotNull IgnorePattern pattern) {
		return pattern.text;
	}

	/**
	 * Escapes the wildcards and the characters that have a meaning at the start or end of a
	 * pattern, so the pattern matches exactly {@code name}.
	 */
	@NotNull
	public static String escape(@NotNull String name) {
		final StringBuilder builder = new StringBuilder(name.length() + 4);
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (SPECIAL_CHARS.indexOf(c) >= 0 || (i == 0 && (c == '#' || c == '!'))) {
				builder.append('\\');
			}
			builder.append(c);
		}
		int end = builder.length();
		// trailing spaces are dropped from a pattern unless they are escaped
		while (end > 0 && builder.charAt(end - 1) == ' ') {
			builder.insert(end - 1, '\\');
			end--;
		}
		return builder.toString();
	}

	/**
	 * Checks that the file name can be written as a pattern that matches it.
	 *
	 * @throws NorteRexException if it cannot
	 */
	public static void validate(@NotNull String name) throws NorteRexException {
		if (name.isEmpty() || name.indexOf('/') >= 0 || name.indexOf('\n') >= 0 || name.indexOf('\r') >= 0) {
			throw new NorteRexException("'" + name + "' can't be written as an ignore pattern.");
		}
		final IgnorePattern pattern = parse(escape(name), false);
		if (pattern == null || !pattern.matches(name, false)) {
			throw new NorteRexException("'" + name + "' can't be written as an ignore pattern.");
		}
	}

	/**
	 * Whether the pattern matches the path, relative to the directory of the ignore file.
	 */
	public boolean matches(@NotNull String path, boolean isDirectory) {
		return rule.isMatch(path, isDirectory);
	}

	/**
	 * Whether the pattern starts with '!' and so un-ignores what it matches.
	 */
	public boolean isNegation() {
		return rule.getNegation();
	}

	/**
	 * Whether the pattern uses no more than the wildcards {@code *} and {@code ?}: no character
	 * classes, no {@code **} and no escapes.
	 */
	public boolean isBasic() {
		return text.indexOf('[') < 0 && !text.contains("**") && text.indexOf('\\') < 0;
	}

	/**
	 * Whether the pattern names a path rather than a file name, i.e. holds a slash before its
	 * end, and so only applies relative to the directory of the ignore file.
	 */
	public boolean hasPathSegments() {
		final String trimmed = text.trim();
		final int slash = trimmed.indexOf('/');
		return slash >= 0 && slash < trimmed.length() - 1;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Rejects a pattern with a character class that is never closed, e.g. {@code [ab}.
	 */
	private static void checkSyntax(@NotNull String text) throws NorteRexException {
		boolean inClass = false;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == '\\') {
				i++;
			}
			else if (c == '[' && !inClass) {
				inClass = true;
				// a ']' right after the opening bracket (or after its negation) belongs to the class
				if (i + 1 < text.length() && (text.charAt(i + 1) == '!' || text.charAt(i + 1) == '^')) {
					i++;
				}
				if (i + 1 < text.length() && text.charAt(i + 1) == ']') {
					i++;
				}
			}
			else if (c == ']' && inClass) {
				inClass = false;
			}
		}
		if (inClass) {
			throw new NorteRexException("'" + text + "' is no valid pattern.");
		}
	}
}
