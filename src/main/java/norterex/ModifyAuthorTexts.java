package norterex;

/**
 * Fixed English texts of the command that modifies the author of a commit.
 */
public final class ModifyAuthorTexts {

	private ModifyAuthorTexts() {
	}

	/**
	 * Menu label; the command opens a dialog, so it ends in an ellipsis.
	 */
	public static String label() {
		return DialogStrings.appendEllipsis("Modify Author");
	}
}
