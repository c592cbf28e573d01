/*
 * Menu action that hands both the acceptability check and the author edit for a commit selection
 * to one EditAuthorAction, which also supplies its keystroke.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryViewEditAuthorAction extends AbstractModifyCommitsAction {

    private final EditAuthorAction editor;

	public RepositoryViewEditAuthorAction(@NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull JournalPanel factory,
							 @NotNull WindowStateProvider windowState, @NotNull StashSettingsProvider stashSettings, @NotNull DialogParent dialogParent) {
		super("Edit Author", request, context, factory.getCommitCache());
		editor = new EditAuthorAction(context, factory, windowState, stashSettings, dialogParent);
		// The editor has to exist before getMenuItem can supply the keystroke, so it is created
		// first.
		super.setKeystroke(editor.getMenuItem(this));
	}

	@Override
	protected boolean isAcceptable(@NotNull CommitSelection2 selection) {
		return editor.canEdit(selection);
	}

	@Override
	protected void processNode(@NotNull CommitSelection2 selection) {
		editor.editAuthor(selection);
	}

}
