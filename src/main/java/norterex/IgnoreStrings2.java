package norterex;

/**
 * Fixed English texts of the Ignore command: its menu title, toolbar label and description, and
 * its name as the ignore dialog shows it.
 */
public class IgnoreStrings2 {

	/**
	 * Menu title; the command opens a dialog, so it ends in an ellipsis.
	 */
	public static String getTitle() {
		return DialogStrings.appendEllipsis(getName());
	}

	public static String getName() {
		return "Ignore";
	}

	public static String getLabel() {
		return "Ignore";
	}

	public static String getDescription() {
		return "Ignore the selected files, either by name or by a pattern.";
	}
}
