/*
 * Drives opening or initializing a repository, either on a plain request or for a tab whose
 * repository is missing. showOpenPage checks that Git or Mercurial is available, then shows
 * OpenRepositoryPage2 with an OpenPageCallback. On confirmation, finishOpen registers the chosen
 * directory under the repositories write lock and saves. It then opens a view for the directory,
 * and for an init request queues the matching init task on that view.
 */
package norterex;

import java.io.File;
import java.util.Set;

import com.miratra.norterex.UpdateManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryOpener2 implements Listener2 {

	private final UpdateManager app;
	private final FileLocationStore repoStore;
	private final ProjectSink repoViewer;
	private final MenuItemNamer menuProvider;
	private final RepositoryDetector2 dialogs;

	public RepositoryOpener2(
			@NotNull UpdateManager app,
			@NotNull FileLocationStore repoStore,
			@NotNull ProjectSink repoViewer,
			@NotNull MenuItemNamer menuProvider,
			@NotNull RepositoryDetector2 dialogs
	) {
		this.app = app;
		this.repoStore = repoStore;
		this.repoViewer = repoViewer;
		this.menuProvider = menuProvider;
		this.dialogs = dialogs;
	}

	@Override
	public void onEvent(@NotNull MissingRepositoryAction po) {
		// The tab's repository serves as dialog owner, and the tab itself is passed on so
		// finishOpen can hand it to the viewer.
		showOpenPage(po, po.getRepository());
	}

	public void openRepository(@NotNull DialogParent owner) {
		showOpenPage(null, owner);
	}

	private void showOpenPage(@Nullable MissingRepositoryAction tab, @NotNull DialogParent owner) {
		var cc = app.getMainPresenter().createGlobals(false, owner);
		var env = app.getViewController().createEnvironment(owner);
		var gitExecutable = cc.getGitExecutable();
		var hgExecutable = env.getEnv();

		// With neither tool available there is nothing to open or initialize, so an error replaces
		// the page.
		if (!gitExecutable.isAvailable() && !hgExecutable.isAvailable()) {
			app.showGitHgMissingError(AddRepositoryStrings.getTitle(), owner);
			return;
		}
		// True only for a tab whose repository is unavailable; a plain open request passes no tab,
		// giving false.
		var allowInit = tab != null && !tab.isAvailable();
		var page = new OpenRepositoryPage2(allowInit, gitExecutable, hgExecutable, app.getRepositories(), repoStore, menuProvider, dialogs, owner);
		var callback = new OpenPageCallback(this, tab, cc, page, owner);
		page.show(callback);
	}

	final void finishOpen(@Nullable MissingRepositoryAction tab, ClientConfig cc, OpenRepositoryPage2 page, DialogParent owner) {
		var file = page.getSelectedFile();
		var autoOpen = page.isAutoOpen();
		var initRequested = page.isInitRequested();

		// Without a tab there is no tracker, and the group lookup gets null.
		var repositoryTracker = tab != null ? tab.getRepositoryTracker() : null;

		var branches = app.getAppContext().getRepositories();
		// Lookup, creation, any replacement and the save all happen under one write lock, which
		// finally releases even on the early return.
		branches.writeLock();
		Repository project;
		try {
			var group = branches.findGroupForFile(file, repositoryTracker);
			project = branches.getOrCreateRepository(file, autoOpen, group);

			// For Git, linked worktrees found under the directory's .git folder are registered in
			// the same group. A failure to read them is ignored.
			if (autoOpen) {
				try {
					var wcList = WorktreeList.fromGitDir(new File(file, ".git"));
					if (wcList != null) {
						for (File dir : (Set<File>) wcList.getWorkDirs()) {
							branches.getOrCreateRepository(dir, true, group);
						}
					}
				} catch (NorteRexException e3) {/*ignore*/}
			}

			// The stored entry may be of the other kind than requested. If it is visible, its view
			// is shown and the method returns, skipping save and any init. Otherwise it is removed
			// and recreated with the requested kind.
			if (project.isGit() != autoOpen) {
				if (project.isVisible()) {
					repoViewer.resolve(project, null, false, false);
					return;
				} else {
					branches.removeRepository(project);
					project = branches.getOrCreateRepository(file, autoOpen, group);
				}
			}

			branches.save();
		} finally {
			branches.writeUnlock();
		}

		// True only when the tab's tracker reports isAutoOpen.
		var autoTabAdded = repositoryTracker != null && repositoryTracker.isAutoOpen();
		// The view opens before its Init task: a folder that exists shows as loading until then.
		if (initRequested)
			file.mkdirs();
		var viewTab = repoViewer.resolve(project, tab, autoTabAdded, false);

		// Opening an existing repository ends here; the rest queues the init task.
		if (!initRequested)
			return;

		// A Git panel gets a RepositoryInitTask carrying the configured init commit message. Any
		// other panel of an IndexedProject is cast to a Mercurial view and gets an
		// InitRepositoryTask with a fresh environment.
		if (viewTab instanceof IndexedProject) {
			var tabItem = ((IndexedProject) viewTab).getPanel();
			if (tabItem instanceof RepositoryView) {
				var repositoryView = (RepositoryView) tabItem;

				var rootGroup = app.getAppContext().getSettings().getActionSettings().getInitCommitMessage();
				final var task = new RepositoryInitTask(file, rootGroup, cc, tabItem);
				repositoryView.getEventSink().getTaskQueue().execute(task, new BaseOutputSource("Init"));
			} else {
				var repositoryView = (MercurialRepositoryView) tabItem;
				repositoryView.getTreeProvider().getSettings().schedule(new InitRepositoryTask(file, tabItem, repositoryView, app.getViewController().createEnvironment(owner)));
			}
		} else if (viewTab instanceof LogView4) {
			var fileView = (LogView4) viewTab;

			var rootGroup = app.getAppContext().getSettings().getActionSettings().getInitCommitMessage();
			final var task = new RepositoryInitTask(file, rootGroup, cc, fileView.getViewOptions());
			fileView.getTaskQueue().execute(task, new BaseOutputSource("Init"));
		} else {
			// Any other view type has no init path and raises RegistrationException.
			throw new RegistrationException();
		}
	}

}
