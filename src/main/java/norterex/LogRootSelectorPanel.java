/*
 * Ref selection dialog whose content is a ref tree built over the dialog's branch selector. Once
 * the dialog opens, the tree's selection is updated from the repository.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class LogRootSelectorPanel extends RefSelectionDialog
{
	private final DirectoryRepository repository;
	private final RefTreeModel selectorView;

	public LogRootSelectorPanel(@NotNull DirectoryRepository repository, @NotNull RefreshableModel refresher, @NotNull BranchTreeModel repoSession, @NotNull WindowStateProvider selectorOptions, @NotNull DialogParent callbacks)
	{
		super(refresher, new ObservableHandler(), callbacks);
		this.repository = repository;
		// The tree is built in the constructor because createContent and onOpened both use it.
		this.selectorView = RefTreeModel.create(repoSession, this.getBranchSelector(), true, false, false);
		this.setSettings("hg.log.rootSelector", 400, selectorOptions);
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull Composite parent)
	{
		Control content = this.selectorView.createControl(parent);
		return content;
	}

	@Override
	protected void onOpened()
	{
		super.onOpened();
		this.selectorView.updateSelection(this.repository, true);
	}
}
