/*
 * Turns an edit of a commit message into a RewordCommitOperation. The operation gets the commit's
 * repository and ref, the new message, an optional message regex, the callback, the stash
 * settings, a before-start hook and the dialog parent. startEdit overrides the base command's hook
 * and hands off to createEditTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the reword operation used by {@link LogViewEditCommitMessageAction}.
 */
class CommitMessageEditHandler extends EditCommitMessageCommand {
  /**
   * Stash settings passed to every reword operation this handler creates.
   */
  final StashSettingsProvider settings;

  final DialogParent dialogParent;

  final LogViewEditCommitMessageAction owner;

  CommitMessageEditHandler(LogViewEditCommitMessageAction owner, CommandContext2 context2, CommandCallback3 callback, CommitMessageEditorLauncher launch,
                           WindowStateProvider repositoryWatcher, StashSettingsProvider settings,
                           DialogParent notifier) {
    super(context2, callback, launch, repositoryWatcher);
    this.owner = owner;
    this.settings = settings;
    this.dialogParent = notifier;
  }

  protected CommandSource createEditTask(@NotNull EditableCommitRow commit, @NotNull String newMessage,
                                         @Nullable String messageRegex, @NotNull CommandCallback3 callback,
                                         @NotNull Runnable beforeStart) {
    return new RewordCommitOperation(commit.getRepository(), commit.getCommitRef(), newMessage,
        messageRegex, callback, settings, beforeStart, dialogParent);
  }

  @Override
  protected CommandSource startEdit(@NotNull CommitInfo4 commit, @NotNull String newMessage,
                                    @Nullable String messageRegex, @NotNull CommandCallback3 callback,
                                    @NotNull Runnable beforeStart) {
    // The cast requires every CommitInfo4 reaching this handler to be an EditableCommitRow; any
    // other type throws ClassCastException here.
    return createEditTask((EditableCommitRow) commit, newMessage, messageRegex, callback, beforeStart);
  }

}
