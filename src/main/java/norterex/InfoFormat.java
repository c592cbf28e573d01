package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the parts of the "label: value" lines that the branch details show.
 */
public final class InfoFormat {

	/**
	 * Leads the continuation lines that belong to the value of the line before.
	 */
	private static final String INDENT = "    ";

	private InfoFormat() {
	}

	/**
	 * Appends the label and its separator; the caller appends the value.
	 */
	public static void appendLabel(@NotNull String label, @NotNull TextAttributes at) {
		at.setLinkData(label + ": ");
	}

	public static void appendIndent(@NotNull TextAttributes at) {
		at.setLinkData(INDENT);
	}
}
