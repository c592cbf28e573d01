/*
 * A dialog page where the user names a directory to open as a Git or Mercurial repository, or to
 * initialize as a new one. checkEditor rejects empty, relative or file paths. onAffirmation
 * classifies the directory, falling back from a picked .git or .hg folder to its parent. It then
 * either opens the repository directly or shows a prompt whose callback calls openRepository
 * later. openRepository records the outcome in three fields, remembers the directory and only then
 * completes the dialog, so the getters are meant for the caller afterwards.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class OpenRepositoryPage2 extends ValidatedDialog implements EditorChecker {

	/**
	 * True only when the page comes from a tab whose repository is unavailable. In onAffirmation
	 * it decides which kind wins for a folder that is both Git and Mercurial.
	 */
	private final boolean allowInit;
	private final ClientContext repoLoader;
	private final FileLocationStore recentRepos;
	private final GitExecutable gitExecutable;
	private final MercurialCommand hgExecutable;
	private final MenuItemNamer menuItemNames;
	private final RepositoryDetector2 prefsStore;

	private DirectoryField editorPanel;

	/**
	 * Outcome fields set only by openRepository. autoOpen is true for Git and false for Mercurial,
	 * as every caller of openRepository shows.
	 */
	private File selectedFile;
	private boolean autoOpen;
	private boolean initRequested;

	public OpenRepositoryPage2(
			boolean allowInit,
			@NotNull GitExecutable gitExecutable,
			@NotNull MercurialCommand hgExecutable,
			@NotNull ClientContext repoLoader,
			@NotNull FileLocationStore recentRepositories,
			@NotNull MenuItemNamer menuItemNames,
			@NotNull RepositoryDetector2 prefsStore,
			@NotNull DialogParent owner
	) {
		super(268437616, "Add existing or create new repository", "Specify the local Git or Mercurial repository to open. To create a new repository, specify an empty directory.", Icons.getAddRepoIcon(), owner);
		this.allowInit = allowInit;
		this.gitExecutable = gitExecutable;
		this.hgExecutable = hgExecutable;
		this.repoLoader = repoLoader;
		this.recentRepos = recentRepositories;
		this.menuItemNames = menuItemNames;
		this.prefsStore = prefsStore;

		setTitle(AddRepositoryStrings.getTitle());
	}

	@Override
	public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
		// Only the directory editor is checked; any other registered editor passes.
		if (editor == editorPanel.getField()) {
			var lastFile = editorPanel.getFile();
			// Rejects empty input, a relative path or an existing regular file. A path that does
			// not exist yet passes, since finishOpen creates it when initialization is requested.
			if ((lastFile == null) || !lastFile.isAbsolute() || lastFile.isFile()) {
				throw new ValidationException2("Please specify the root directory of a Git or Mercurial repository.");
			}
		}
	}

	@Override
	protected @NotNull Control createContent(@NotNull Composite parent) {
		var panel = WidgetFactory.createOutlinedComposite(parent);
		editorPanel = FolderDialogs.createFolderDialogForFile(
				AddRepositoryStrings.getRepositoryLabel(),
				recentRepos.getLastFile(),
				repoLoader,
				AddRepositoryStrings.getDescription(),
				prefsStore,
				getOwner(),
				panel
		);
		GridLayoutHelper.applyPanel(editorPanel);
		// Registers this page as the checker for the directory field, so checkEditor runs on its
		// input.
		getLog().registerCheckingEditor(editorPanel.getField(), this);
		editorPanel.applyStyle(layout);
		return panel;
	}

	@Override
	public void onAffirmation() {
		var selectedDir = editorPanel.getFile();
		// Without a directory, super.onAffirmation is never reached and nothing is recorded.
		if (selectedDir == null) {
			return;
		}

		// When the user picked the .git or .hg folder itself, its parent is kept as a fallback,
		// e.g. /work/app/.git falls back to /work/app.
		File parent = null;
		if (selectedDir.getName().equals(GitRepositoryHandle.GIT_DIR_NAME.getName()) || selectedDir.getName().equals(HgRepository.hgDir.getName())) {
			parent = selectedDir.getParentFile();
		}

		var isGitRepo = GitRepositoryHandle.isRepository(selectedDir, gitExecutable.getFs());
		var isHgRepo = HgRepository.isRepositoryDir(selectedDir);

		// The parent is tried only if the picked folder is neither kind of repository, and it
		// replaces the selection only if it is one.
		if (!isGitRepo && !isHgRepo && parent != null) {
			isGitRepo = GitRepositoryHandle.isRepository(parent, gitExecutable.getFs());
			isHgRepo = HgRepository.isRepositoryDir(parent);
			if (isGitRepo || isHgRepo) {
				selectedDir = parent;
			}
		}

		// Not a repository: an SVN working copy gets a warning and nothing opens; any other folder
		// is offered initialization.
		if (!isGitRepo && !isHgRepo) {
			if (SvnOperations.isSvnWorkingCopy(selectedDir)) {
				var intro = "Can't open SVN working copy, please re-clone with " + AppLocations.getSecondaryPath() + ".";
				var details =
						"You are trying to open an existing SVN working copy which is not possible with " + AppLocations.getSecondaryPath() +". " +
								"Instead, please use " + menuItemNames.getMenuItemName(ActionIds.repositoryClone) + " to create a Git clone " +
								"of your SVN repository (i.e. a working copy based on Git instead of SVN).";
				Dialogs.showWarningAsync(AddRepositoryStrings.getTitle(), intro, details, false, getOwner());
				return;
			}

			var dir = selectedDir;
			var title = AddRepositoryStrings.getTitle();
			var et = "The specified directory does not appear to be a valid Git or Mercurial repository.";
			// showOpenPage refuses to show this page when both tools are missing, so here at least
			// one is present. Without Git only Mercurial is offered, and without Mercurial only
			// Git.
			if (!gitExecutable.isAvailable()) {
				final var q = "Should '" + selectedDir.getName() + "' be initialized as a new Mercurial repository?";
				var dialog = new CheckboxDialog(title, q, et, "Initialize", false, null, getOwner());
				dialog.show(new InitMercurialCallback(this, dir));
				return;
			}
			if (!hgExecutable.isAvailable()) {
				final var q = "Should '" + selectedDir.getName() + "' be initialized as a new Git repository?";
				var dialog = new CheckboxDialog(title, q, et, "Initialize", false, null, getOwner());
				dialog.show(new InitGitCallback(this, dir));
				return;
			}
			// With both tools available the user chooses; the primary button is Git.
			final var question = "What VCS should be used to initialize '" + selectedDir.getName() + "'?";
			var dialog = new TwoButtonDialog(title, question, et, "Git", "Mercurial", true, false, getOwner());
			dialog.show(new ChooseVcsCallback(this, dir));
		} else {
			// An existing repository opens without initialization. The flag is true (Git) unless
			// the folder is Mercurial. A folder that is both opens as Git unless allowInit is set,
			// e.g. both with allowInit false gives true and both with allowInit true gives false.
			openRepository(selectedDir, false, !isHgRepo || (!allowInit && isGitRepo));
		}
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	public boolean isAutoOpen() {
		return autoOpen;
	}

	public boolean isInitRequested() {
		return initRequested;
	}

	/**
	 * Called directly for existing repositories and from the prompt callbacks for new ones.
	 */
	void openRepository(File selectedFile, boolean initRequested, boolean autoOpen) {
		this.selectedFile = selectedFile;
		this.initRequested = initRequested;
		this.autoOpen = autoOpen;
		// The fields and the last-used directory are set before super.onAffirmation completes the
		// dialog, after which the caller reads them through the getters.
		recentRepos.setLastFile(selectedFile);
		super.onAffirmation();
	}
}
