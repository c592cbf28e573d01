/*
 * Static entry points for bisect operations. Starting a bisect shows a two-button dialog, and
 * BisectStartCallback routes the user's choice back into startBisectTask. Marking good or bad and
 * resetting each queue a repository task on the context's task queue, with an output source
 * labelled for that operation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectHelper
{
  public static boolean isBisecting(@Nullable GitRepoSnapshot repository)
  {
    return (repository != null) && (repository.getLayout() == GitRepositoryState.NORMAL);
  }


  public static void startBisect(@NotNull GitRepoSnapshot repository, ViewActionContext context)
  {
    // The primary button, which is also the default (primaryDefault true), starts with HEAD marked
    // bad (withBadHead true); the secondary button starts without that mark.
    StartBisectDialog dialog = new StartBisectDialog("Start Bisect", "Should the bisect be started with a bad commit?", "You need to mark 1 commit as good and 1 commit as bad before Git can start the binary search.", "Start Bisect with Bad HEAD", "Start Bisect", 
      true, false, context.getDialogParent());

    dialog.show(new BisectStartCallback(repository, context));
  }

  @Nullable
  public static BisectState getCurrentCommit(@Nullable GitRepoSnapshot repository)
  {
    // Returns null unless the snapshot is in the BISECTING layout, so the extras are returned only
    // while a bisect is running.
    if ((repository == null) || (repository.getLayout() != GitRepositoryState.BISECTING)) {
      return null;
    }
    return repository.getExtras();
  }

  public static void markGood(@Nullable TextSource2 commit, @NotNull GitRepoSnapshot repository, ViewActionContext context)
  {
    // The commit may be null; it goes into the task unchanged.
    context.getTaskQueue().execute(new BisectGoodAction(repository, commit), new BaseOutputSource("Bisect good"));
  }


  public static void markBad(@Nullable TextSource2 commit, @NotNull GitRepoSnapshot repository, ViewActionContext context)
  {
    context.getTaskQueue().execute(new BisectBadAction(repository, commit), new BaseOutputSource("Bisect bad"));
  }


  public static void resetBisect(@NotNull GitRepoSnapshot repository, ViewActionContext context)
  {
    context.getTaskQueue().execute(new BisectResetCommand(repository), new BaseOutputSource("Bisect reset"));
  }

  static void startBisectTask(boolean withBadHead, RepositoryRoot repository, TaskQueue taskQueue)
  {
    taskQueue.execute(new BisectStartAction(repository, withBadHead), 
      new BaseOutputSource("Start bisect"));
  }
}
