/*
 * Returns fixed English menu titles and labels; each method returns a literal or picks between
 * two, and the class holds no state.
 */
package norterex;

/**
 * Common strings for menus (<code>org.eclipse.swt.widgets.Menu</code> instances).
 */
public class MenuStrings {
	/**
	 * @return <em>Exit</em>, if <code>exit</code> is <code>true</code>,
	 * <em>Close</em> otherwise
	 */
	public static String getExitOrCloseText(boolean exit) {
		return exit ? "Exit" : "Close";
	}

	/**
	 * Same text as getExitOrCloseText(true).
	 */
	public static String getExitText() {
		return "Exit";
	}

	public static String getRepositoryMenu() {
		return "Repository";
	}

	public static String getToolsMenu() {
		return "Tools";
	}

	public static String getWindowMenu() {
		return "Window";
	}

	public static String getRemoteMenu() {
		return "Remote";
	}

	public static String getLocalMenu() {
		return "Local";
	}

	public static String getViewMenu() {
		return "View";
	}

	public static String getEditMenu() {
		return "Edit";
	}

	public static String getQueryMenu() {
		return "Query";
	}

	public static String getGoToMenu() {
		return "Go To";
	}

	public static String getFileMenu() {
		return "File";
	}

	public static String getBranchMenu() {
		return "Branch";
	}

	public static String getHelpMenu() {
		return "Help";
	}

	public static String getOutputMenu() {
		return "Output";
	}

	public static String getCommitMessageLabel() {
		return "Commit Message";
	}

	public static String getModifiedFilesLabel() {
		return "Modified files or subdirectories";
	}

	public static String getSubmoduleLabel() {
		return "Submodule";
	}

	public static String getReviewLabel() {
		return "Review";
	}

	public static String getCrashReportingLabel() {
		return "Crash Reporting";
	}

	public static String getPrivacyLabel() {
		return "Privacy";
	}

	public static String getCrashFootprintNote() {
		return "A sample 'crash footprint' can be found in the [http://www.vendor.example/norterex/documentation/show?page=bug-reports#crash-footprints documentation].";
	}

	/**
	 * The two literals join into one text; the first ends with a space, so the words do not run
	 * together.
	 */
	public static String getCrashReportingHelp() {
		return "Please help to improve NorteRex's quality by automatically sending 'crash footprints' " +
			"which do not contain any sensitive information. You can change this option later in the preferences.";
	}

	public static String openMenuTitle() {
		return "Open";
	}

	public static String pullRequestMenuTitle() {
		return "Pull Request";
	}

	/**
	 * Title of the view that shows the commit graph.
	 */
	public static String graphViewTitle() {
		return "Graph";
	}
}
