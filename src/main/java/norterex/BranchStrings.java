/*
 * Supplies the fixed English texts for branch and tag actions, plus the two branch-marker symbols
 * read from properties when the class loads. Labels are built from the matching plain text through
 * DialogStrings.appendEllipsis, so a label and its button or title text stay in step.
 */
package norterex;

/**
 * Common strings for branch actions.
 */
public final class BranchStrings {
	/**
	 * True on Windows 7 or later, Linux and Mac; there the Unicode defaults below are passed to
	 * getValue instead of the ASCII fallbacks "> " and "* ".
	 */
	public static final boolean devMode = Platform2.isWindows7OrLater() || Platform2.isLinux() || Platform2.isMac();

	/**
	 * The symbol to use to render the current head branch in the <em>*Branches*</em> view.
	 * See {@link BranchHeadSymbol}.
	 */
	public static final String headSymbol = new BranchHeadSymbol().getValue(devMode? "\u25b6 " : "> ");

	/**
	 * The symbol to use to render the current branch in the Hg <em>*Branches*</em> view.
	 * See {@link BranchCurrentSymbol}.
	 */
	public static final String currentBranchSymbol = new BranchCurrentSymbol().getValue(devMode? "\u25b7 " : "* ");

	/**
	 * Ellipsis form of getAddBranchText, for use as a label.
	 */
	public static String getAddBranchLabel() {
		return DialogStrings.appendEllipsis(getAddBranchText());
	}

	public static String getBranchLabel() {
		return "Branch";
	}

	public static String getAddBranchDescription() {
		return "Add a new branch for the current commit.";
	}

	public static String getAddTagLabel() {
		return DialogStrings.appendEllipsis(getAddTagTitle());
	}

	/**
	 * Same text as getAddTagText; getAddTagLabel adds the ellipsis to it.
	 */
	public static String getAddTagTitle() {
		return getAddTagText();
	}

	public static String getAddTagDescription() {
		return "Add a new tag for the current commit.";
	}

	public static String getAddBranchText() {
		return "Add Branch";
	}

	public static String getRenameText() {
		return "Rename";
	}

	public static String getAddTagText() {
		return "Add Tag";
	}

	public static String getCheckOutText() {
		return "Check Out";
	}

	public static String getSetTrackedBranchLabel() {
		return DialogStrings.appendEllipsis(getSetTrackedBranchText());
	}

	public static String getSetTrackedBranchText() {
		return "Set Tracked Branch";
	}

	/**
	 * Takes upstream first, unlike getStopTrackingPrompt: ("origin/main", "main") gives "Do you
	 * want to configure 'main' to track 'origin/main'?".
	 */
	public static String getConfigureTrackingPrompt(String upstream, String branch) {
		return "Do you want to configure '" + branch + "' to track '" + upstream + "'?";
	}

	public static String getConfigureHint() {
		return "The necessary configuration will be performed in the .git/config file.";
	}

	public static String getConfigureText() {
		return "Configure";
	}

	public static String getStopTrackingLabel() {
		return DialogStrings.appendEllipsis(getStopTrackingText());
	}

	public static String getStopTrackingText() {
		return "Stop Tracking";
	}

	public static String getStopTrackingPrompt(String branch, String upstream) {
		return "Should branch '" + branch + "' stop tracking '" + upstream + "'?";
	}

	public static String getStopTrackingTitle() {
		return "Stop Tracking";
	}

	/**
	 * Delegates to getConfigureHint, so both return the same sentence.
	 */
	public static String getConfigureHintAgain() {
		return getConfigureHint();
	}

	public static String getRenameLabel() {
		return DialogStrings.appendEllipsis("Rename");
	}

	public static String getCloseLabel() {
		return DialogStrings.appendEllipsis("Close");
	}

	public static String getDeleteLabel() {
		return DialogStrings.appendEllipsis("Delete");
	}
}
