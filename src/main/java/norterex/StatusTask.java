/*
 * Background commit operation: perform hands the status result, message and registry it receives
 * to the facade's commitWithState. With them it passes the stored repository state, the first
 * selected item, the facade's message holder, the status path and the dialog parent.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
class StatusTask
  extends AsyncOperation
{
  /**
   * Its messageHolder field is passed to commitWithState alongside the message given to perform.
   */
  @NotNull final GitCommitAction facade;

  @NotNull final Set selectedFiles;
  @NotNull final String statusPath;
  @NotNull final DialogParent context;
  /**
   * May be null; it is passed on unchanged.
   */
  @Nullable final GitRepositoryState state;

  StatusTask(@NotNull GitCommitAction facade,
    @NotNull Changeset repositoryProvider,
    @NotNull Runnable statusListener,
    @NotNull TrackingSettings trackingSettings,
    @Nullable GitRepositoryState state,
    @NotNull Set selectedFiles,
    @NotNull String statusPath,
    @NotNull DialogParent context)
  {
    super(repositoryProvider, statusListener, trackingSettings);
    this.facade = facade;

    this.state = state;
    this.selectedFiles = selectedFiles;
    this.statusPath = statusPath;
    this.context = context;
  }

  @Override
  protected void perform(@NotNull StatusResult2 statusResult, @Nullable String message,
    @Nullable AppRegistry appRegistry)
  {
    // Only the first selected element is used, cast to GitRepoSnapshot; an empty set throws
    // NoSuchElementException here.
    facade.commitWithState(state, statusResult,(GitRepoSnapshot)selectedFiles.iterator().next(),
      message, appRegistry, facade.messageHolder, statusPath, context);
  }
}
