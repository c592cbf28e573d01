/*
 * Delegates the "Edit Author" menu item to an EditAuthorAction. accepts asks the editor whether
 * the selection can be edited, and apply runs the author edit on it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handler for the "Edit Author" menu item.
 *
 * @see LogViewEditCommitMessageAction
 */
public final class LogViewEditAuthorAction extends RefFilterHandler {

  private final EditAuthorAction editor;

  public LogViewEditAuthorAction(@NotNull RepositoryNode node, @NotNull ViewActionContext repoState,
                           @NotNull CommandCallback3 runner, @NotNull PushedCommitGuard pushCheck,
                           @NotNull WindowStateProvider refresher,
                           @NotNull StashSettingsProvider settings,
                           @NotNull DialogParent parent) {
    super("Edit Author", node, repoState, pushCheck);

    // The editor has to exist before setKeystroke, because the keystroke comes from the menu item
    // the editor configures for this handler.
    editor = new EditAuthorAction(repoState, runner, refresher, settings, parent);
    super.setKeystroke(editor.getMenuItem(this));
  }

  @Override
  protected boolean accepts(@NotNull RefSelection selection) {
    return editor.canEdit(selection);
  }

  @Override
  protected void apply(@NotNull RefSelection selection) {
    editor.editAuthor(selection);
  }
}
