/*
 * "Log Repository" action that opens the log at a repository's root. create() builds the action
 * with a submenu containing the Log Selection action. createLogRepositoryAction builds a plain
 * named action without a submenu. LogAction.create uses that plain form, and
 * createLogSelectionAction builds no submenu, so the two factories never call each other in a
 * loop.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <i>Log &lt;Repository&gt;</i> menu actions.
 */
public final class LogRepositoryView2 extends AbstractRepoTask {

	private final ChangeListener6 repository;
	private final MenuFiller viewFactory;

	public static UiAction create(@NotNull ChangeListener6 repository,
										@NotNull StashViewModel settings,
										@NotNull ViewActionContext context) {
		UiAction action = LogAction.createLogSelectionAction(repository, settings, context);
		MenuFiller viewFactory = vn -> vn.add(action);
		return new LogRepositoryView2(viewFactory, repository, settings, context);
	}

	public static UiAction createLogRepositoryAction(@NotNull ChangeListener6 repository,
										@NotNull StashViewModel settings,
										@NotNull ViewActionContext context) {
		UiAction action = new LogRepositoryView2(null, repository, settings, context);
		// This class does not override setName, so the name is set directly.
		action.setName("Log Repository");
		return action;
	}

	private LogRepositoryView2(@Nullable MenuFiller viewFactory,
							   @NotNull ChangeListener6 repository,
							   @NotNull StashViewModel settings,
							   @NotNull ViewActionContext context) {
		super(settings, context);
		this.repository = repository;
		this.viewFactory = viewFactory;
		register();
	}

	@Override
	protected boolean isApplicableTo(@NotNull StashViewModel request) {
		// A single selection applies. Exactly one selected path applies only when it is VALID, and
		// two or more never apply. With none, the action applies if the repository selection is
		// non-empty.
		if (request.getSingleSelection() != null) {
			return true;
		}
		Set repositories = request.getSelectedPaths();
		if (repositories.size() == 1) {
			return ((RepoScanner2) repositories.iterator().next()).getMode() == ValidityStatus.VALID;
		}
		if (!repositories.isEmpty()) {
			return false;
		}
		return request.getRepositorySelection().first() != null;
	}

	protected void performOn(@NotNull StashViewModel request) {
		RepoScanner2 repository = request.getSingleSelection();
		if (repository != null) {
			openLog(new RepoPath(repository, UnixPath.ROOT));
		} else {
			// Only the first derived repository is opened.
			Iterator iterator = request.getRepositorySelection().getDerived().iterator();
			if (iterator.hasNext()) {
				RepositoryRoot repository1 = (RepositoryRoot) iterator.next();
				openLog(new RepoPath(repository1, UnixPath.ROOT));
			}
		}
	}

	@Override
	@Nullable
	public MenuFiller getDetails() {
		return viewFactory;
	}

	private void openLog(Changeset location) {
		repository.onChange(location, ResultPair.EMPTY, context.getTaskQueue(), context.getEdtHolder());
	}
}
