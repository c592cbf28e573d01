/*
 * Menu action for editing a commit message. An editable single commit is routed to
 * EditLastCommitMessageAction, and any other selection takes the inherited loadNode path.
 * processNode runs a CommitMessageJobFactory whose jobs reword the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryViewEditCommitMessageAction extends AbstractModifyCommitsAction {

	private final EditCommitMessageCommand commitMessageJob;
	private final PageSource repository;
	private final RepositoryActionContext hooks;
	private final WindowStateProvider cache;
	private final Settings settings;

	public RepositoryViewEditCommitMessageAction(@NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull JournalPanel factory,
									@NotNull PageSource repository,
									@NotNull WindowStateProvider cache, @NotNull Settings settings, @NotNull RepositoryActionContext hooks,
									@NotNull StashSettingsProvider stashSettings, @NotNull DialogParent dialogParent) {
		super("Edit Commit Message", request, context, factory.getCommitCache());
		// The journal panel serves as the command callback, and a BitbucketPushHandler bound to
		// this repository and task queue serves as the message editor.
		this.commitMessageJob = new CommitMessageJobFactory(this, context, factory, new BitbucketPushHandler(repository, context.getTaskQueue()),
				cache, stashSettings, dialogParent);
		this.repository = repository;
		this.hooks = hooks;
		this.cache = cache;
		this.settings = settings;
		// Calls super.setKeystroke because this class's own setKeystroke ignores its argument, so
		// the keystroke from configureAction is set only here and later calls leave it unchanged.
		super.setKeystroke(commitMessageJob.configureAction(this));
	}

	@Override
	public void setKeystroke(@Nullable Accelerator keys) {
	}

	@Override
	protected boolean isAcceptable(@NotNull CommitSelection2 selection) {
		return commitMessageJob.canExecute(selection);
	}

	@Override
	protected void loadNode(CommitSelection2 selection) {
		CommitEntry singleCommit = selection.getSingleCommitEntry();
		if (singleCommit == null || !singleCommit.isEditable()) {
			super.loadNode(selection);
		} else {
			EditLastCommitMessageAction.startIfIdle(singleCommit.getRepository(), context, repository, hooks, cache, settings);
		}
	}

	@Override
	protected void processNode(@NotNull CommitSelection2 selection) {
		commitMessageJob.execute(selection);
	}
}
