package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A workflow transition of a JIRA issue, as offered in the resolve dialog: its id and its name.
 */
public final class FieldValue {
	private final String id;
	private final String name;

	public FieldValue(@NotNull String id, @NotNull String name) {
		this.id = id;
		this.name = name;
	}

	@NotNull
	public String getId() {
		return id;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
