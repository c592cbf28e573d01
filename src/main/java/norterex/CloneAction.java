/*
 * Decides when the clone/pull command is offered for a view and runs it. canExecute and execute
 * test the same selection conditions in the same order. A single INCOMPLETE repository with an
 * origin gets its clone restarted through an SvnCloneStep on the task queue. A selected head is
 * fetched directly by a PullCoordinator. Otherwise the expanded and directory repositories are
 * gathered by directory and handed to a CloneTaskRunner. The RemoteAddHandler is built once in the
 * constructor and shared by every PullCoordinator that execute creates.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class CloneAction extends RepositoryAction
{
  /**
   * Used only when building the CloneTaskRunner in execute.
   */
  private final RepositoryContext repositoryAccess;
  /**
   * settings, gitFactory, clonePreparer, credentials, stateUpdater, progressMonitor and
   * dialogParent are passed unchanged to each new PullCoordinator; gitFactory also feeds the
   * SvnCloneStep that restarts a clone.
   */
  private final BranchCallback settings;
  private final SvnCloneManager gitFactory;
  /**
   * Built in the constructor from context, hostingProviders, taskContext and gitConfigReader,
   * which are not kept otherwise.
   */
  private final RemoteAddHandler clonePreparer;
  private final StashSettingsProvider credentials;
  private final FileActions stateUpdater;
  /**
   * May be null: it is not null-checked, unlike the other collaborators.
   */
  private final Checkable progressMonitor;
  private final ItemObserver dialogParent;

  /**
   * The number in each null-check message is the parameter's zero-based position; 8
   * (progressMonitor) and 9 (gitConfigReader) are left unchecked and may be null.
   */
  public CloneAction(@NotNull RepositoryContext repositoryAccess, @NotNull ViewActionContext context, @NotNull BranchCallback settings, @NotNull SvnCloneManager gitFactory, @NotNull HostingProviders hostingProviders, @NotNull TaskContext taskContext, @NotNull StashSettingsProvider credentials, @NotNull FileActions stateUpdater, Checkable progressMonitor, RangeLookup gitConfigReader, @NotNull ItemObserver dialogParent)
  {
    super(context);
    if (repositoryAccess == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (context == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (settings == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (gitFactory == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (hostingProviders == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    if (taskContext == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    if (credentials == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));
    if (stateUpdater == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "7" }));
    if (dialogParent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "10" }));
    }

    this.repositoryAccess = repositoryAccess;
    this.settings = settings;
    this.gitFactory = gitFactory;
    this.credentials = credentials;
    this.stateUpdater = stateUpdater;
    this.progressMonitor = progressMonitor;
    this.dialogParent = dialogParent;
    this.clonePreparer = new RemoteAddHandler(context, hostingProviders, taskContext, gitConfigReader);
  }

  @Override
  public boolean canExecute(@NotNull RepoView probe)
  {
    if (probe == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }

    Set selection = probe.getSelectedPaths();
    // The lone selected element is cast to GitRepoSnapshot, so the selected paths must hold that
    // type or the cast throws.
    if ((selection.size() == 1) && (((GitRepoSnapshot)selection.iterator().next()).getMode() == ValidityStatus.INCOMPLETE)) {
      return true;
    }

    if ((probe.getExpandedPaths().size() <= 0) && (!PullAction2.hasBranchType(probe.getSelection())))
    {
      return (selection.size() <= 0) && (probe.getRepositorySelection().getDerived().size() > 0);
    }

    return true;
  }

  @Override
  public void execute(@NotNull RepoView probe)
  {
    if (probe == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    Set selection;
    if (((selection = probe.getSelectedPaths()).size() == 1) && 
      (((GitRepoSnapshot)selection.iterator().next()).getMode() == ValidityStatus.INCOMPLETE))
    {
      GitRepoSnapshot repository = (GitRepoSnapshot)selection.iterator().next();
      // An INCOMPLETE repository without an origin skips the restart and falls through to the
      // normal pull or fetch path.
      if (repository.hasOrigin()) {
        this.context.getTaskQueue().execute(new SvnCloneStep(repository, this.gitFactory), new BaseOutputSource(DialogStrings.appendEllipsis("Restarting Clone")));
        return;
      }
    }

    // A non-null entry means a head is selected; only probe.getCurrentHead() is fetched and no
    // repository set is built.
    RemoteUrlEntry state = probe.getBranchSelection().selectHead(null, true, true);

    // Built before branching so that the same coordinator serves either the single-head fetch or
    // the CloneTaskRunner.
    PullCoordinator pullCoordinator = new PullCoordinator(this.settings, this.gitFactory, this.clonePreparer, this.credentials, this.context, this.stateUpdater, this.progressMonitor, this.dialogParent);

    if (state != null)  {
      pullCoordinator.fetchRepository(probe.getCurrentHead());
      return;
    }
    // canExecute allows a matching selection even when no expanded or directory repository exists,
    // and then there is nothing to fetch here.
    if (PullAction2.hasBranchType(probe.getSelection()) && (probe.getExpandedPaths().size() <= 0) && (probe.getRepositorySelection().getDerived().size() <= 0)) {
      return;
    }
    // Keyed by directory so that each directory appears once. Directory repositories are put
    // second and replace an expanded snapshot with the same directory. Example: snapshots at /a
    // and /b plus a directory repository at /b give two roots, the /a snapshot and the /b
    // directory repository.
    Map roots = new HashMap();

    for (GitRepoSnapshot repository : (Set<GitRepoSnapshot>)probe.getExpandedPaths()) {
      roots.put(repository.getDirectory(), repository);
    }

    for (DirectoryRepository directoryRepository : (Set<DirectoryRepository>)probe.getRepositorySelection().getDerived()) {
      roots.put(directoryRepository.getDirectory(), directoryRepository);
    }

    // The cases handled above are expected to leave at least one root; Assertions.check enforces
    // this.
    Assertions.check(roots.size() > 0);
    // A HashSet copy of the map values is passed, so the runner does not hold a view of the map.
    CloneTaskRunner task = new CloneTaskRunner(this, new HashSet(roots.values()), this.context, this.repositoryAccess, pullCoordinator);

    task.schedule();
  }
}
