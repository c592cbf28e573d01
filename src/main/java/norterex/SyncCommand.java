/*
 * A view action that pushes and pulls the repositories expanded in the view. execute may show a
 * confirmation dialog and then schedules a SyncRepositoriesJob, which calls back into syncNext.
 * syncNext walks the roots one at a time. Each step may wait on a pull-configuration dialog and
 * adds a BranchSyncEntry for its root to a shared map. Once the iterator is exhausted, it hands
 * the map to a SyncTask on the task queue. The icon and tooltip follow the push-first setting and
 * are refreshed when the view is shown or the sync preferences change.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SyncCommand extends RepositoryAction
{
  private final SyncSettings settings;
  private final BranchCallback contextProvider;
  private final StashSettingsProvider viewOptions;
  private final FileActions eventSink;
  private final BugtrackerContext commandFactory;
  private final WindowStateProvider taskRunner;
  private final SuppressionStore dialogOwner;
  private final ItemObserver repoCache;


  public SyncCommand(final SyncSettings settings, final ViewActionContext actionContext,
    final @NotNull BranchCallback contextProvider, final @NotNull StashSettingsProvider viewOptions,
    final @NotNull FileActions eventSink, final @NotNull BugtrackerContext commandFactory,
    final @NotNull WindowStateProvider taskRunner, final @NotNull EventBus eventBus,
    final @NotNull ListenerList listenerList, final @NotNull SuppressionStore dialogOwner,
    final @NotNull ItemObserver repoCache)
  {
    super(actionContext);
    this.settings = settings;
    this.contextProvider = contextProvider;
    this.viewOptions = viewOptions;
    this.eventSink = eventSink;
    this.commandFactory = commandFactory;
    this.taskRunner = taskRunner;
    this.dialogOwner = dialogOwner;
    this.repoCache = repoCache;

    // Any change under the sync preferences key re-reads the push-first setting. The callback
    // added to listenerList removes this listener from the event bus again when that list fires.
    final PathListener preferencesListener = pathSet -> this.refresh();
    eventBus.addListener("settings.preferences.commands.sync", preferencesListener);
    listenerList.add((DateChangeListener<Object>) dispo -> eventBus.removeListener(preferencesListener));
  }


  @Override
  public boolean canExecute(final @NotNull RepoView view)
    {return view.getExpandedPaths().size() > 0;}


  @Override
  public void execute(final @NotNull RepoView view)
  {
    final boolean pushFirst = this.settings.isPushFirst();
    final String settingsHint = "sync";
    // When dialogOwner reports the "sync" hint as not suppressed, the sync starts at once with
    // includeLocal true. Otherwise the explanatory checkbox dialog is offered, and its confirm
    // callback starts the sync with includeLocal false.
    if (!this.dialogOwner.isSuppressed(settingsHint, true))
      {this.doSync(view, pushFirst, true);}
    else
    {
      final StringBuilder infoText = new StringBuilder();
      // The text describes the order that pushFirst selects and always ends with a note that the
      // order is configurable.
      if (pushFirst)
        {infoText.append("First, local changes will be pushed, then " +
          "possible remote changes pulled. The advantage over a normal push is " +
          "that if it fails because of remote changes, they will be pulled automatically.");}
      else
      {
        infoText.append(
          "First, possible remote changes will be pulled and - if the merge or " +
          "rebase succeeded - the local changes will be pushed. This can lead to " +
          "push untested merge results.");
      }
      infoText.append("\n\nThe order of push and pull can be switched in the preferences.");

      CheckboxDialog.showIfNotSuppressed(SyncTexts.synchronizeName(),
        "Are you sure to proceed with sync?", infoText.toString(),
        SyncTexts.synchronizeTitle(), this.dialogOwner, settingsHint,
        this.context.getDialogParent(), () ->
          {this.doSync(view, pushFirst, false);});
    }
  }


  private void doSync(final @NotNull RepoView view, final boolean pushFirst, final boolean includeLocal)
  {
    // Scheduling returns immediately. The job later checks the commits and starts syncNext with an
    // empty entry map.
    new SyncRepositoriesJob(this, view.getExpandedPaths(), this.context,
      this.settings, pushFirst, includeLocal).schedule();
  }


  @Override
  public boolean isVisible(final @NotNull RepoView view)
  {
    // Visible only when the view's status item is a repository that exists.
    final RepoItem repo = view.getStatus().getItem();
    return (repo != null) && repo.exists();
  }


  @Override
  public void onShow(final @NotNull RepoView view)
  {
    super.onShow(view);
    this.refresh();
  }


  private void refresh()
  {
    final boolean pushFirst = this.settings.isPushFirst();
    // Push-first uses the push/pull icon and the normal description; otherwise the pull/push icon
    // and the fallback description are used.
    this.setIcon(pushFirst ? Icons.getPushPull() : Icons.getPullPush());
    this.setTooltip(pushFirst ? SyncTexts.syncDescription() : SyncTexts.syncFallbackDescription());
  }


  /**
   * Recursion over the iterator. Each root that passes every check adds its entry and calls
   * syncNext for the rest from inside the configuration callback, so roots are handled strictly in
   * order. If reading the configuration returns null, or the root is detached, has no tracked
   * branch or has no matching remote, the walk ends there. In those cases the later roots are
   * skipped and no SyncTask is created.
   */
  final void syncNext(final Iterator<GitRepoSnapshot> remainingRoots, final DialogParent dialogParent,
    final Map<RepositoryRoot, BranchSyncEntry> entryMap, final boolean includeLocal,
    final boolean pullFirst)
  {
    if (remainingRoots.hasNext())
    {
      final GitRepoSnapshot currentRoot = remainingRoots.next();
      final NorteRexConfig configuration = RepositoryAction.readConfiguration(currentRoot, dialogParent);
      if (configuration != null)
        {PullConfigDialog.configureIfNeeded(configuration, currentRoot, dialogParent, () ->
          {
            final BranchName currentBranchName = currentRoot.getLink();
            // A null link means HEAD is not on a local branch, and syncing needs one.
            if (currentBranchName == null)
              {
                Dialogs.showErrorAsync(SyncTexts.synchronizeName(),
                  currentRoot.getName() + " is currently not on a branch.",
                  "Syncing requires working trees being on a local branch which is tracked.",
                  false, dialogParent);
              }
            else
            {
              // Remote URLs are compared case-insensitively when the root's file system is
              // case-insensitive.
              final boolean ignoreCase = !currentRoot.getFs().isCaseSensitive();
              final List<RemoteUrlEntry> allRemotes = RemoteUrlUtil.listUrls(
                currentRoot.getState(), ignoreCase);
              // Shortcut: a single remote whose entry is active is used without a tracked branch.
              // This is the only case in which BranchSyncEntry accepts a null tracked branch.
              if ( (allRemotes.size() == 1) && allRemotes.get(0).getEntry().isActive())
              {
                entryMap.put(currentRoot, new BranchSyncEntry(allRemotes.get(0), currentBranchName,
                  null, this.settings.isAskBeforeSync()));
                this.syncNext(remainingRoots, dialogParent, entryMap, includeLocal, pullFirst);
              }
              else
              {
                // With several remotes, or a single inactive one, the upstream branch decides
                // which remote entry to use.
                final BranchName trackedBranchName = currentRoot.getUpstream();
                if (trackedBranchName == null)
                {
                  Dialogs.showErrorAsync(SyncTexts.synchronizeName(),
                    currentRoot.getName() + " has no tracked branch.",
                    "Syncing requires working trees being on a local branch which is tracked.",
                    false, dialogParent);
                }
                else
                {
                  final RemoteUrlEntry tracked = findRemoteBranch(trackedBranchName, allRemotes);
                  if (tracked == null)
                  {
                    Dialogs.showErrorAsync(SyncTexts.synchronizeName(),
                      currentRoot.getName() + " has no matching remote entry.",
                      "For " + currentRoot.getName() + " no matching 'remote' or 'branch' entry was " +
                      "found in .git/config for branch " + currentBranchName + " which has no tracked " +
                      "branch.", false, dialogParent);
                  }
                  else
                  {
                    entryMap.put(currentRoot, new BranchSyncEntry(tracked, currentBranchName,
                      trackedBranchName, this.settings.isAskBeforeSync()));
                    this.syncNext(remainingRoots, dialogParent, entryMap, includeLocal, pullFirst);
                  }
                }
              }
            }
          });}
    }
    else
    {
      // All roots are collected, so the sync itself can start.
      final JiraPushSupport jiraSupport = new JiraPushSupport(
        this.settings.getEnvironment(), this.commandFactory, this.contextProvider.getTaskContext(), dialogParent);
      // The issue-resolution check is started on all collected roots before the task is built, and
      // the queueing below is passed to runOrCheckResolvable as a callback.
      jiraSupport.startResolveCheck(JiraPushSupport.fromRepositories(entryMap.keySet()));

      final SyncTask task = new SyncTask(entryMap,
        this.contextProvider, this.viewOptions, this.eventSink,
        this.settings.getSyncFilter(), includeLocal, pullFirst, jiraSupport,
        this.dialogOwner, dialogParent);

      // The task is wrapped with a credential helper for the collected roots and queued with a
      // cancellable-style object progress titled with the sync name.
      jiraSupport.runOrCheckResolvable(() -> this.context.getTaskQueue().execute(
        PullCoordinator.wrapWithCredentialHelper(entryMap.keySet(), this.repoCache, task),
        JiraPushAction.createObjectProgress(SyncTexts.synchronizeName(),
          "git.sync", this.context.getSuppressionStore(), true)),
        this.taskRunner, dialogParent);
    }
  }


  /**
   * Linear search that returns the first remote whose remote ids contain the tracked branch, or
   * null when none does. With several matches, list order decides.
   */
  private static @Nullable RemoteUrlEntry findRemoteBranch(final BranchName trackedBranchName,
    final List<RemoteUrlEntry> allRemotes)
  {
    for (final RemoteUrlEntry entry : allRemotes)
    {
      if ( entry.getRemoteIds().contains(trackedBranchName) )
        {return entry;}
    }
    return null;
  }
}
