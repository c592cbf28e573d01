/*
 * A UI action that edits a commit message through an EditCommitHandler delegate. It is relevant
 * when the delegate can execute on the selection's outgoing model, and onRefChanged runs the
 * delegate on that same model.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditCommitMessageAction extends RefWatcher {
	private final EditCommitMessageCommand delegate;

	public EditCommitMessageAction(@NotNull HgRepositorySelection selection, @NotNull MercurialViewContext fileManager,
				@NotNull MoveCommitTreeModel cd, @NotNull CommitPanelFactory commitPanelFactory,
				@NotNull WindowStateProvider windowAccess) {
		super("Edit Commit Message", selection, fileManager);
		delegate = new EditCommitHandler(this, fileManager, cd,
				new CommitMessageFormHandler(commitPanelFactory),
				windowAccess);
		// Goes through super because this class overrides setKeystroke to do nothing. The
		// accelerator comes from the delegate's configureAction.
		super.setKeystroke(delegate.configureAction(this));
	}

	/**
	 * Left empty, so a later call cannot replace the accelerator set in the constructor.
	 */
	@Override
	public void setKeystroke(@Nullable Accelerator keystroke) {
	}

	@Override
	protected boolean isRelevant(@NotNull HgRepositorySelection selection) {
		return delegate.canExecute(selection.getOutgoingModel());
	}

	@Override
	protected void onRefChanged(@NotNull HgRepositorySelection selection) {
		delegate.execute(selection.getOutgoingModel());
	}
}
