package norterex;

/**
 * External strings in the Merge package.
 */
public final class MergeStrings extends MergeTexts {

	/**
	 * Title of the Merge dialog
	 */
	public static String getTitle() {
		// Title of the merge-a-revision dialog.
		return "Merge a revision";
	}

	/**
	 * Description of the Merge dialog
	 */
	public static String getDescription() {
		// Shown as the merge dialog's description.
		return "Select the revision to merge with your working directory.";
	}
}
