package norterex;

/**
 * Fixed English texts of the line history window: its menu items, navigation commands and the
 * labels of the compare tab.
 */
public final class LineHistoryTexts {

	private LineHistoryTexts() {
	}

	public static String compareMenuItem() {
		return "Compare with Working Tree";
	}

	public static String logMenuItem() {
		return "Show in Log";
	}

	public static String navigationMenu() {
		return "Navigation";
	}

	public static String firstCommit() {
		return "First Commit";
	}

	public static String previousCommit() {
		return "Previous Commit";
	}

	public static String nextCommit() {
		return "Next Commit";
	}

	public static String lastCommit() {
		return "Last Commit";
	}

	public static String precedingLineCommit() {
		return "Commit Preceding the Line";
	}

	public static String undoGoto() {
		return "Undo Go To";
	}

	/**
	 * Label of the commit chooser in line-history mode.
	 */
	public static String commitLabel() {
		return "Commit:";
	}

	public static String columnTitle() {
		return "Line History";
	}
}
