package norterex;

/**
 * External strings in the Cherry-pick package.
 */
public final class CherryPickStrings extends CherryPickTexts {

	/**
	 * Title of the cherry-pick dialog
	 */
	public static String getTitle() {
		// Passed to the dialog's super constructor.
		return "Cherry-pick a revision";
	}

	/**
	 * Description of the cherry-pick dialog
	 */
	public static String getDescription() {
		// Shown as the cherry-pick dialog's description.
		return "Select the revision to cherry-pick to your working directory.";
	}
}
