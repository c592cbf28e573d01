/*
 * Squash command used by SquashAction that turns two selected commits and a message into a
 * SquashOperation. startSquash receives generic commit infos, casts them to CommitRow and passes
 * them on to createChangeFrom, which builds the operation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SquashChangeFactory extends SquashCommand {
  final SquashAction outer;

  SquashChangeFactory(SquashAction outer, CommandContext2 commandContext2,
                      CommandCallback3 commandCallback3, CommitMessageEditorLauncher commitMessageEditorLauncher,
                      WindowStateProvider windowStateProvider, DateFormatSource dateFormatSource,
                      boolean flag) {
    super(commandContext2, commandCallback3, commitMessageEditorLauncher,
        windowStateProvider, dateFormatSource, flag);
    this.outer = outer;
  }

  protected CommandSource createChangeFrom(@NotNull CommitRow firstRow, @NotNull CommitRow secondRow,
                                     @NotNull String message, @Nullable CommitInfo4 commitInfo,
                                     @NotNull CommandCallback3 callback) {
    // The branch comes from the first row only. Both rows give their commit refs, and message and
    // callback pass through unchanged.
    return new SquashOperation(firstRow.getBranch(), firstRow.getCommitRef(),
        secondRow.getCommitRef(), message, callback);
  }

  @Override
  protected CommandSource startSquash(@NotNull CommitInfo4 first,
                                @NotNull CommitInfo4 second, @NotNull String message,
                                @Nullable CommitInfo4 commitInfo,
                                @NotNull CommandCallback3 callback) {
    // Both commits must be CommitRow instances, or the cast throws ClassCastException.
    return createChangeFrom((CommitRow) first, (CommitRow) second,
        message, commitInfo, callback);
  }
}
