package norterex;

/**
 * Fixed English texts of the Git garbage collector command.
 */
public final class GcCommandText {

	private GcCommandText() {
	}

	/**
	 * Menu title; the command opens a dialog, so it ends in an ellipsis.
	 */
	public static String getTitle() {
		return DialogStrings.appendEllipsis(getRawTitle());
	}

	/**
	 * Title of the options dialog and name of its confirming button.
	 */
	public static String getRawTitle() {
		return "Garbage Collector";
	}

	/**
	 * Name of the command as messages about it show it.
	 */
	public static String getName() {
		return "Garbage Collection";
	}
}
