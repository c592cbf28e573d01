/*
 * Offers the assume-unchanged toggle for the current file selection. canExecute and isVisible test
 * the selection against fixed sets of file and submodule states. execute narrows the selection to
 * the matching paths and queues an AssumeUnchangedToggle for them on the context's task queue,
 * with output labelled "Assume Unchanged".
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AssumeUnchangedAction
  extends RepositoryAction
{
  /**
   * File states that enable the action: CLEAN, ASSUME_UNCHANGED and SKIPPED, joined to MODIFIED by
   * FileStatusType.with. The same set is reused as the file filter in execute.
   */
  private static final Set unchangedFlags = 
    FileStatusType.with(FileStatusType.setOf(new FileStatusType[] { FileStatusType.CLEAN, FileStatusType.ASSUME_UNCHANGED, FileStatusType.SKIPPED }), 
      FileStatusType.MODIFIED);

  private static final Set changedFlags = 
    SubmoduleStatusType.with(SubmoduleStatusType.setOf(new SubmoduleStatusType[] { SubmoduleStatusType.MISMATCH }), 
      SubmoduleStatusType.MODIFIED);

  public AssumeUnchangedAction(ViewActionContext context) { super(context); }

  @Override
  public boolean canExecute(@NotNull RepoView view)
  {
    FileSelection selection = view.getSelection();
    return (selection.hasAnyWorktreeStateIn(unchangedFlags)) || 
      (selection.hasPathsOf(changedFlags));
  }


  @Override
  public void execute(@NotNull RepoView view)
  {
    // The filter is built from the same two sets that canExecute tests, so the paths handed to the
    // toggle are picked by the states that enabled the action.
    PathSelection changedItems = 
      StatusResult2.fromStatus(view.getSelection(), 
        new SetSelectionFilter(null, unchangedFlags, changedFlags, false, false))
      .getSelection();

    runAssumeUnchanged(changedItems);
  }

  @Override
  public boolean isVisible(@NotNull RepoView view)
  {
    FileSelection selection = view.getSelection();
    // Visibility uses other states than canExecute: files marked unchanged, or submodules with
    // NEW_COMMITS.
    return selection.hasAnyWorktreeStateIn(Collections.singleton(FileStatusType.MARKED_UNCHANGED)) || 
      selection.hasPathsOf(Collections.singleton(SubmoduleStatusType.NEW_COMMITS));
  }

  private void runAssumeUnchanged(PathSelection changedItems)
  {
    context.getTaskQueue().execute(new AssumeUnchangedToggle(changedItems.getPaths()), 
      new BaseOutputSource("Assume Unchanged"));
  }
}
