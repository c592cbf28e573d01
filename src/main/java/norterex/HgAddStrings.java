package norterex;

/**
 * Fixed English texts of the Mercurial Add command: its output name, the add dialog and the
 * warning shown when there is nothing to add.
 */
public final class HgAddStrings {

	private HgAddStrings() {
	}

	public static String getName() {
		return "Add";
	}

	public static String getDialogTitle() {
		return "Add";
	}

	public static String getDialogMessage() {
		return "Select the files to add to the repository.";
	}

	/**
	 * Shown in the dialog while no file is selected.
	 */
	public static String getDialogSubtitle() {
		return "Please select at least one file to add.";
	}

	/**
	 * The dialog's confirming button.
	 */
	public static String getDialogName() {
		return "Add";
	}

	public static String getErrorMessage() {
		return "There are no files to add.";
	}

	public static String getErrorDetail() {
		return "Only unversioned files can be added. The selection does not contain any unversioned file.";
	}
}
