package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns command names into the labels their actions show, and holds the priority the hosting
 * comments are grouped by.
 */
public final class ActionLabels {

	/**
	 * Priority of the hosting comments; groups that follow the comments use higher values.
	 */
	public static final int COMMENT_PRIORITY = 10;

	private ActionLabels() {
	}

	/**
	 * Label of a command that opens a dialog before it runs, so it ends in an ellipsis.
	 */
	@NotNull
	public static String toLabel(@NotNull String name) {
		return DialogStrings.appendEllipsis(name);
	}

	/**
	 * Label of a command that runs at once. An ampersand would mark a mnemonic in SWT, so it is
	 * doubled to show as itself.
	 */
	@NotNull
	public static String format(@NotNull String name) {
		return name.replace("&", "&&");
	}
}
