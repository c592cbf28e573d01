package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a search pattern typed by the user compares letter case: exactly, ignoring case, or
 * ignoring case unless the pattern contains an upper-case letter. A pattern matches any text that
 * contains it, with the wildcard conventions of {@link ContainsMatcherFactory}.
 */
public enum MatchMode implements ActionTypes {
	EXACT("Exact"), IGNORE_CASE("Ignore Case"), SMART_CASE("Smart Case");

	private final String label;

	MatchMode(String label) {
		this.label = label;
	}

	/**
	 * The name of the mode as offered to the user.
	 */
	@Override
	public String label() {
		return label;
	}

	/**
	 * The factory of the matchers of this mode.
	 */
	@NotNull
	public MatcherFactory createMatcher() {
		switch (this) {
		case EXACT:
			return ContainsMatcherFactory.containsFactory;
		case IGNORE_CASE:
			return new CaseInsensitiveFactory(ContainsMatcherFactory.containsFactory);
		default:
			return definition -> CaseInsensitiveFactory
					.wrapIfCaseInsensitive(definition.equals(definition.toLowerCase()), ContainsMatcherFactory.containsFactory)
					.create(definition);
		}
	}

	/**
	 * The factory of the matchers of this mode; with {@code anyOf}, a definition may list several
	 * patterns separated by white space, any of which may match.
	 */
	@NotNull
	public MatcherFactory getMatcher(boolean anyOf) {
		final MatcherFactory factory = createMatcher();
		return anyOf ? new AnyOfMatcherFactory(factory) : factory;
	}

	public static void storeMode(@NotNull ValueWriter writer, @NotNull String key, @NotNull MatchMode mode) {
		writer.putString(key, mode.name());
	}

	/**
	 * Reads a mode stored by {@link #storeMode}; a missing or unknown one gives the default.
	 */
	@NotNull
	public static MatchMode loadMode(@NotNull ValueReader reader, @NotNull String key, @NotNull MatchMode defaultMode) throws DataException {
		final String name = reader.getString(key, null);
		if (name != null) {
			for (MatchMode mode : values()) {
				if (mode.name().equals(name)) {
					return mode;
				}
			}
		}
		return defaultMode;
	}
}
