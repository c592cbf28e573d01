/*
 * Handles the "Edit Commit Message" menu item through a CommitMessageEditHandler. That handler is
 * wired with a BitbucketPushHandler over the commit model and the task queue, and it decides
 * acceptance and runs the edit in apply. dispatch diverts one editable commit to the idle-gated
 * last-commit flow, passing along the repository state, commit model, controller, refresher and
 * settings kept in the fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handler for the "Edit Commit Message" menu item.
 *
 */
public final class LogViewEditCommitMessageAction extends RefFilterHandler {

  private final EditCommitMessageCommand editor;

  private final ViewActionContext repo;

  private final PageSource commitModel;

  private final WindowStateProvider refresher;

  private final RepositoryActionContext controller;

  public LogViewEditCommitMessageAction(@NotNull RepositoryNode node, @NotNull ViewActionContext repoState,
                                  @NotNull CommandCallback3 runner, @NotNull PushedCommitGuard pushCheck,
                                  @NotNull PageSource commitModel, @NotNull WindowStateProvider refresher,
                                  @NotNull StashSettingsProvider settings, @NotNull RepositoryActionContext controller,
                                  @NotNull DialogParent parent) {
    super("Edit Commit Message", node, repoState, pushCheck);

    this.repo = repoState;
    this.commitModel = commitModel;
    this.refresher = refresher;
    this.controller = controller;
    // Passing this as the owner ties the reword handler to this menu action.
    this.editor = new CommitMessageEditHandler(this, repoState, runner,
        new BitbucketPushHandler(commitModel, repoState.getTaskQueue()), refresher,
        settings, parent);
    // Must follow the editor assignment, because the keystroke comes from the editor configuring
    // this action.
    super.setKeystroke(editor.configureAction(this));
  }

  @Override
  protected boolean accepts(@NotNull RefSelection selection) {
    return editor.canExecute(selection);
  }

  @Override
  protected void dispatch(RefSelection selection) {
    final EditableCommitRow item = selection.single();
    // The HEAD commit starts the idle-gated flow of the last commit's message instead of the
    // normal dispatch; other commits, and empty or multiple selections, where single() gives null,
    // use normal dispatch.
    if (item != null && item.isEditable()) {
      // The settings come from the repository state passed to the constructor, not from the
      // StashSettingsProvider given to the editor.
      EditLastCommitMessageAction.startIfIdle(item.getRepository(), repo, commitModel, controller,
          refresher, repo.getSettings());
    } else {
      super.dispatch(selection);
    }
  }

  @Override
  protected void apply(@NotNull RefSelection selection) {
    editor.execute(selection);
  }

}
