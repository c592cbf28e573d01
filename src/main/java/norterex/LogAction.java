/*
 * Log menu actions come in two variants. create() builds a "Log" action whose submenu holds a Log
 * Repository action. createLogSelectionAction builds a "Log Selection" action that renames itself
 * to match the selection. isApplicableTo checks the branch set first, then the stash list, then
 * repository fallbacks. performOn opens the log for the first of these that matches, in the same
 * order.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <i>Log &lt;Selection|Repository|...&gt;</i> menu actions.
 */
public final class LogAction extends AbstractRepoTask {

	/**
	 * Loggable states are all states except untracked, ignored and skipped.
	 */
	private static final Set logContentTypes = FileStatus6.without(FileStatus6.ALL, FileStatus6.UNTRACKED, FileStatus6.IGNORED, FileStatus6.SKIPPED);
	private final ChangeListener6 repository;
	private final String customTitle;
	private final String defaultTitle;
	private final boolean noFallback;
	private final boolean dynamicTitle;
	private final MenuFiller viewFactory;

	@NotNull
	public static LogAction create(@NotNull ChangeListener6 repository, @NotNull StashViewModel settings, @NotNull ViewActionContext context) {
		UiAction action = LogRepositoryView2.createLogRepositoryAction(repository, settings, context);
		MenuFiller viewFactory = vn -> vn.add(action);
		// customTitle is null and defaultTitle is "Log", so outside calls may rename this action
		// but its icon text stays "Log".
		return new LogAction(null, "Log", false, false, viewFactory, repository, settings, context);
	}

	@NotNull
	public static UiAction createLogSelectionAction(@NotNull ChangeListener6 repository,
													 @NotNull StashViewModel settings,
													 @NotNull ViewActionContext context) {
		// The name starts as "Log Selection" and changes only internally. noFallback limits the
		// action to file and stash selections, and dynamicTitle turns on per-selection naming.
		return new LogAction("Log Selection", null, true, true, null, repository, settings, context);
	}

	private LogAction(@Nullable String customTitle, @Nullable String defaultTitle,
					boolean noFallback, boolean dynamicTitle,
					@Nullable MenuFiller viewFactory,
					@NotNull ChangeListener6 repository,
					@NotNull StashViewModel settings,
					@NotNull ViewActionContext context) {

		super(settings, context);
		if (dynamicTitle) {
			// A dynamic title needs customTitle, because isApplicableTo resets the name to it on
			// every check.
			Assertions.check(customTitle != null);
		}

		this.repository = repository;
		this.customTitle = customTitle;
		this.defaultTitle = defaultTitle;
		this.noFallback = noFallback;
		this.dynamicTitle = dynamicTitle;
		this.viewFactory = viewFactory;
		// These are super calls, so they bypass the overrides below that lock the name and icon
		// text.
		super.setName(customTitle);
		super.setIconText(defaultTitle);
		register();
	}

	@Override
	public void setName(@Nullable String title) {
		// When customTitle is set, outside calls to setName are ignored; only the internal
		// super.setName calls change the name.
		if (customTitle == null) {
			super.setName(title);
		}
	}

	@Override
	public void setIconText(@Nullable String subtitle) {
		if (defaultTitle == null) {
			super.setIconText(subtitle);
		}
	}

	protected boolean isApplicableTo(@NotNull StashViewModel request) {
		if (dynamicTitle) {
			// Resetting the name first keeps a stale "Log '...'" name from surviving a change of
			// selection.
			super.setName(customTitle);
		}
		ChangeSet selection = request.getBranchSet();
		// A branch-set selection must be a single item whose states are all loggable.
		if (selection.getCount() > 0) {
			ProjectNode item = selection.getOnlyItem();
			if (item == null || !selection.allStatesIn(logContentTypes)) {
				return false;
			}
			if (dynamicTitle) {
				UnixPath path = item.getPath().getRepoPath();
				// The dynamic variant refuses the repository root.
				if (path.isRoot()) {
					return false;
				}
				super.setName("Log '" + path.getName() + "'");
			}
			return true;
		}
		ListTreeSelection changeList = request.getStashList();
		if (changeList.size() > 0) {
			ProjectFlagged type = (ProjectFlagged) changeList.getSingle();
			if (type == null) {
				return false;
			}
			if (dynamicTitle) {
				super.setName("Log '" + type.getPath().getName() + "'");
			}
			RefKey ref = type.getSource();
			// Without a source ref, or with a shallow one, applicability depends on the index
			// states being in localActionTypes.
			if (ref == null || ref.isShallow()) {
				return changeList.hasAnyIndexStateIn(LocalActionHandler.localActionTypes);
			}
			return true;
		}
		// noFallback ends the check here, so "Log Selection" never applies to a repository-only
		// selection.
		if (noFallback) {
			return false;
		}
		if (request.getSingleSelection() != null) {
			return true;
		}
		Set repositories = request.getSelectedPaths();
		// Exactly one selected path applies only when it is VALID. Two or more never apply. With
		// none, the first repository selection decides.
		if (repositories.size() == 1) {
			return ((RepoScanner2) repositories.iterator().next()).getMode() == ValidityStatus.VALID;
		}
		if (!repositories.isEmpty()) {
			return false;
		}
		return request.getRepositorySelection().first() != null;
	}

	protected void performOn(@NotNull StashViewModel request) {
		ProjectNode projectNode = request.getBranchSet().getOnlyItem();
		ProjectFlagged type = (ProjectFlagged) request.getStashList().getSingle();
		if (projectNode != null) {
			Changeset location = projectNode.getPath();
			openLog(location);
		} else if (type != null) {
			RefKey ref = type.getSource();
			// With a non-shallow source ref, the log opens at the ref's from-path in the same root
			// directory; otherwise it opens at the entry's own path.
			UnixPath from = ref == null || ref.isShallow() ? null : ref.getFrom();
			Changeset location = type.getPath();
			openLog(from != null ? RepoPath.of(location.getRoot().getDirectory(), from) : location);
		} else {
			RepoScanner2 repoScanner = request.getSingleSelection();
			if (repoScanner != null) {
				openLog(new RepoPath(repoScanner, UnixPath.ROOT));
			} else {
				// Only the first derived repository is opened.
				Iterator iterator = request.getRepositorySelection().getDerived().iterator();
				if (iterator.hasNext()) {
					RepositoryRoot repository = (RepositoryRoot) iterator.next();
					openLog(new RepoPath(repository, UnixPath.ROOT));
				}
			}
		}
	}

	@Override
	@Nullable
	public MenuFiller getDetails() {
		return viewFactory;
	}

	private void openLog(Changeset location) {
		// Opening a log means calling onChange on the listener with an empty result pair, the task
		// queue and the EDT holder.
		repository.onChange(location, ResultPair.EMPTY, context.getTaskQueue(), context.getEdtHolder());
	}
}
