/*
 * Builds and reads a preferences section where the user picks the Git and Mercurial executables,
 * with platform-specific install hints and an optional system Git-Flow checkbox. createPanel
 * creates and lays out every widget, so it must run before setup, the path setters and the
 * getters. Until then their fields are null. addGitPath and addHgPath fill the combo editors with
 * candidate paths. getGitExecutable and getHgExecutable read the choice back through
 * findExecutable. That method accepts an empty entry as null and throws UserException for a path
 * that is missing or is not a file.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExecutablePathsPanel {

	/**
	 * Read in createPanel to decide whether the system Git-Flow checkbox exists. When it is false,
	 * systemGitOption stays null, isSystemGitEnabled returns false and setSystemGitSelected does
	 * nothing.
	 */
	private final boolean allowSystemGit;

	private FilePathField gitChooser;
	private CheckboxField systemGitOption;
	private FilePathField hgChooser;

	public ExecutablePathsPanel(boolean allowSystemGit) {
		this.allowSystemGit = allowSystemGit;
	}

	public void addGitPath(@Nullable File executable, List<String> paths) {
		// A null executable is passed as the empty string together with the offered paths. The
		// cast relies on createPanel having built the chooser with createComboField.
		String exePath = executable != null ? gitChooser.pathConverter.toPath(executable) : "";
		((TagNameField) gitChooser.getField()).setItems(paths, exePath);
	}

	public @Nullable File getGitExecutable() throws UserException {
		return findExecutable(gitChooser, "Please specify the 'git' executable.");
	}

	public boolean isSystemGitEnabled() {
		// False both when the checkbox was never created and when it is unchecked.
		return systemGitOption != null && systemGitOption.isChecked();
	}

	public void setSystemGitSelected(boolean selected) {
		if (systemGitOption != null) {
			systemGitOption.setChecked(selected);
		}
	}

	public void addHgPath(@Nullable File executable, List<String> paths) {
		var exePath = executable != null ? hgChooser.pathConverter.toPath(executable) : "";
		((TagNameField) hgChooser.getField()).setItems(paths, exePath);
	}

	public @Nullable File getHgExecutable() throws UserException {
		return findExecutable(hgChooser, "Please specify the 'hg' executable.");
	}

	public CheckableEditor getGitEditor() {
		return gitChooser.getField();
	}

	public @Nullable CheckboxField getSystemGitOption() {
		return systemGitOption;
	}

	public CheckableEditor getHgEditor() {
		return hgChooser.getField();
	}

	/**
	 * @return the panel created
	 */
	public @NotNull GridLayoutHelper createPanel(String gitExecutable, DialogParent owner, @Nullable Listener searchListener, @NotNull Composite parent) {
		// Only on Windows is the file chooser limited to *.exe; elsewhere the filter is null.
		var filter = Platform2.isWindows() ? new ValuePair("Executables (*.exe)", "*.exe") : null;

		// One validator, built from the gitExecutable argument, serves both the Git and the
		// Mercurial file chooser.
		var existenceValidator = new FileExistenceValidator(gitExecutable);
		gitChooser = FilePathField.createComboField(
				PreferencesStrings.getExecutableLabel(),
				FileChooser.open(filter, existenceValidator, "Select Git Executable"),
				owner,
				parent
		);
		// Hint links open the clicked href, which SWT delivers in event.text, in the browser.
		var launchHandler = (Listener) event -> BrowserLauncher.openUrl(event.text);
		var gitInstallHint = createLink(getGitInstallHint(), launchHandler, parent);

		systemGitOption = allowSystemGit
				? new CheckboxField("Use pre-installed (\"system\") Git-Flow*", parent)
				: null;

		hgChooser = FilePathField.createComboField(HgExecutableNames.getDisplayName(), FileChooser.open(filter, existenceValidator, "Select Mercurial Executable"), owner, parent);
		var hgInstallHint = createLink(getHgInstallHint(), launchHandler, parent);
		Control hgSearchLink;
		// When a search listener is given, the Mercurial chooser starts disabled and its install
		// hint hidden, and a Search link is added in their place.
		if (searchListener != null) {
			hgSearchLink = createLink("<a href=\"search\">Search</a> common installation locations.", searchListener, parent);
			hgChooser.setEnabled(false);
			hgInstallHint.setVisible(false);
		} else {
			hgSearchLink = null;
		}

		// Columns 0 and 4 are scaled, 1 and 3 are padding and 2 grows. Each chooser puts its field
		// in column 0 and its composite in column 4.
		var builder = new GridLayoutHelper(parent);
		builder.addColumnScaled();
		builder.addColumnPadding();
		builder.addColumnGrow();
		builder.addColumnPadding();
		builder.addColumnScaled();

		builder.placeItem(gitChooser.getField(), builder.addRowFixed(), 0);
		builder.place(gitChooser.getComposite(), builder.lastRowIndex(), 4);
		builder.addColumnFixed();
		// The install hint takes its own row below the Git chooser, starting at column 2.
		builder.placeFull(gitInstallHint, builder.addRowFixed(), 2, 1, 3, true, true, true, false);

		// The checkbox row and its restart note are added only when allowSystemGit was true at
		// construction.
		if (systemGitOption != null) {
			builder.addColumnFixed();
			builder.placeFull(systemGitOption.getControl(), builder.addRowFixed(), 2, 1, 3, true, true, true, false);

			builder.addColumnFixed();
			// Wrap width is 400 times the DPI factor, e.g. 800 at a factor of 2.
			builder.placeFull(TextControls.createWrappedLabel("*) this option requires an application restart to be applied", UiThread.getEventQueue().getDefaultFont(), 400 * DpiUtil.getDpiFactor(parent), parent), builder.addRowFixed(), 2, 1, 3, true, true, true, false);
		}

		// The search link sits after its own gap row, between the Git block and the Mercurial
		// chooser.
		if (hgSearchLink != null) {
			builder.addSectionGapRow();
			builder.placeWithFlags(hgSearchLink, builder.addRowFixed(), 2, true, true, true, false);
		}

		builder.addSectionGapRow();
		builder.placeItem(hgChooser.getField(), builder.addRowFixed(), 0);
		builder.place(hgChooser.getComposite(), builder.lastRowIndex(), 4);
		builder.addColumnFixed();

		builder.placeFull(hgInstallHint, builder.addRowFixed(), 2, 1, 3, true, true, true, false);
		return builder;
	}

	public void setup(MnemonicAssigner assigner) {
		gitChooser.applyStyle(assigner);
		if (systemGitOption != null) {
			systemGitOption.applyStyle(assigner);
		}
		hgChooser.applyStyle(assigner);
	}

	public Control getGitControl() {
		return gitChooser.getControl();
	}

	/**
	 * Every hint link gets the event queue's default font.
	 */
	private Control createLink(String linkText, Listener listener, Composite parent) {
		var link = WidgetFactory.createLink(linkText, listener, parent);
		link.setFont(UiThread.getEventQueue().getDefaultFont());
		return link;
	}

	/**
	 * Windows and macOS get a direct download link. Every other platform is pointed to a package
	 * manager plus a general download link.
	 */
	private String getGitInstallHint() {
		if (Platform2.isWindows()) {
			return "Download Git for Windows from <a href=\"http://git-scm.com/download/win\">git-scm.com</a>.";
		}
		if (Platform2.isMac()) {
			return "Download Git for OS\u00A0X from <a href=\"http://git-scm.com/download/mac\">git-scm.com</a>.";
		}
		return "Use your favorite package manager to install Git or download from <a href=\"http://git-scm.com/downloads\">git-scm.com</a>.";
	}

	private String getHgInstallHint() {
		// The supported Mercurial range appears only in the hint text; nothing here checks the
		// installed version.
		String minHgVer = "4.7";
		String maxHgVer = "4.7.x";
		String versionHint = " Versions from " + minHgVer + " to " + maxHgVer + " are supported.";

		if (Platform2.isWindows()) {
			return "Download Mercurial from <a href=\"https://www.mercurial-scm.org/release/windows\">www.mercurial-scm.org</a>." + versionHint;
		}
		if (Platform2.isMac()) {
			return "Download Mercurial from <a href=\"https://www.mercurial-scm.org/downloads\">www.mercurial-scm.org</a>." + versionHint;
		}
		return "Use your favorite package manager to install Mercurial." + versionHint;
	}

	/**
	 * A chooser with no file gives null, so leaving a path empty is allowed. Otherwise the message
	 * becomes the UserException headline, with a detail saying why the path was rejected, and the
	 * exception is tied to the chooser's field.
	 */
	private @Nullable static File findExecutable(FilePathField chooser, String message) throws UserException {
		File executable = chooser.getFile();

		if (executable == null)
			return null;

		if (!executable.exists()) {
			throw new UserException(chooser.getField(), message, "The specified path does not exist.");
		}

		if (!executable.isFile()) {
			throw new UserException(chooser.getField(), message, "The specified path does not indicate a file.");
		}

		return executable;
	}

}
