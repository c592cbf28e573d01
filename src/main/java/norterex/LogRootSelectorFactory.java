/*
 * Branch selection support that keeps the repository, branch tree model, log tree model, window
 * state provider and dialog parent. Each getActionHost call builds a new root selector panel from
 * them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LogRootSelectorFactory extends BranchSelectionSupport
{
	private final DirectoryRepository repository;
	private final BranchTreeModel repoSession;
	private final LogTreeModel logTreeModel;
	private final WindowStateProvider rootSelectorOptions;
	private final DialogParent dialogParent;

	public LogRootSelectorFactory(@NotNull DirectoryRepository repository, @NotNull BranchTreeModel repoSession, @NotNull LogTreeModel logTreeModel, @NotNull WindowStateProvider rootSelectorOptions, @NotNull DialogParent callbacks)
	{
		super();
		this.repository = repository;
		this.repoSession = repoSession;
		this.logTreeModel = logTreeModel;
		this.rootSelectorOptions = rootSelectorOptions;
		this.dialogParent = callbacks;
	}

	@Override
	protected BaseDialog getActionHost()
	{
		// A new panel is built on every call. The log tree model is passed as the panel's
		// refreshable model.
		return new LogRootSelectorPanel(this.repository, this.logTreeModel, this.repoSession, this.rootSelectorOptions, this.dialogParent);
	}
}
