/*
 * Pull action for the repository view. canExecute and isVisible decide availability from the
 * current selection, focus and busy state. execute takes one of four paths: it restarts an
 * incomplete clone, pulls a single selected branch head through PullCoordinator, confirms and
 * reloads a submodule, or gathers expanded and selected repositories into a PullSelectionJob. The
 * constructor rejects null required arguments and builds a RemoteAddHandler from the hosting
 * providers, task context and lookup. The action is its own MenuFiller, adding the merge and
 * rebase items to its menu.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PullAction2 extends RepositoryAction implements MenuFiller {
  private final UiAction mergeMenuItem;
  private final UiAction rebaseMenuItem;
  private final RepositoryContext branchSelection;
  private final BranchCallback pullOptions;
  private final SvnCloneManager repositoryHandle;
  private final RemoteAddHandler dispatcher;
  private final StashSettingsProvider progress;
  private final FileActions cache;
  private final Checkable
          optionalTask;
  private final ItemObserver settings;

  /**
   * Shows a checkbox dialog about pulling a submodule, naming the changeset's repository path. A
   * ReloadRepositoriesTask is handed to the dialog, and its onConfirmed queues a BranchLogLoader
   * for this changeset alone.
   */
  public static void startPull(Changeset changeset, BranchCallback callback, ViewActionContext context) {
    CheckboxDialog dialog = new CheckboxDialog(
            PullStrings.pullSubmoduleTitle(),
            PullStrings.pullSubmoduleQuestion(changeset.getRepoPath()),
            PullStrings.pullSubmoduleDetails(),
            PullStrings.pullSubmoduleButton(),
            false,
            null,
            context.getDialogParent()
    );
    dialog.show(new ReloadRepositoriesTask(context, changeset, callback));
  }

  /**
   * Returns false when getSingle yields nothing. Otherwise it returns true only for four submodule
   * states: not initialized, missing, outdated or modified.
   */
  public static boolean hasBranchType(FileSelection selection) {
    ItemDetail detail = selection.getSingle();
    if (detail == null) {
      return false;
    }

    SubmoduleStatusType type = detail.getDetail();
    return type == SubmoduleStatusType.NOT_INITIALIZED || type == SubmoduleStatusType.MISSING || type == SubmoduleStatusType.OUTDATED || type == SubmoduleStatusType.MODIFIED;
  }

  public PullAction2(@NotNull UiAction mergeMenuItem,
                     @NotNull UiAction rebaseMenuItem,
                     @NotNull RepositoryContext branchSelection,
                     @NotNull ViewActionContext context,
                     @NotNull BranchCallback pullOptions,
                     @NotNull SvnCloneManager repositoryHandle,
                     @NotNull HostingProviders hostingProviders,
                     @NotNull TaskContext taskContext,
                     @NotNull StashSettingsProvider progress,
                     @NotNull FileActions cache,
                     Checkable optionalTask,
                     RangeLookup lookup,
                     @NotNull ItemObserver settings) {
    // optionalTask and lookup are not checked and may be null. The check for settings reports
    // index 12 because each index is the zero-based position of the parameter.
    super(context);
    if (mergeMenuItem == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (rebaseMenuItem == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (branchSelection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else if (pullOptions == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    } else if (repositoryHandle == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    } else if (hostingProviders == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    } else if (taskContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
    } else if (progress == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
    } else if (cache == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
    } else if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "12"));
    } else {
      this.mergeMenuItem = mergeMenuItem;
      this.rebaseMenuItem = rebaseMenuItem;
      this.branchSelection = branchSelection;
      this.pullOptions = pullOptions;
      this.repositoryHandle = repositoryHandle;
      this.progress = progress;
      this.cache = cache;
      this.optionalTask = optionalTask;
      this.settings = settings;
      // dispatcher is the only field built here rather than stored. hostingProviders, taskContext
      // and lookup are used only to build it.
      this.dispatcher = new RemoteAddHandler(context, hostingProviders, taskContext, lookup);
    }
  }

  @Override
  public boolean canExecute(@NotNull RepoView view) {
    // A single INCOMPLETE repository is always executable, because it can restart its clone.
    // Selected paths are cast to GitRepoSnapshot. With nothing expanded and no submodule item, the
    // action is enabled only when nothing is selected and the log has repositories.
    if (view == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Set paths = view.getSelectedPaths();
      if (paths.size() == 1 && ((GitRepoSnapshot) paths.iterator().next()).getMode() == ValidityStatus.INCOMPLETE) {
        return true;
      } else if (view.getExpandedPaths().size() <= 0 && !hasBranchType(view.getSelection())) {
        // Example: nothing expanded, no submodule item and two paths selected gives false. Nothing
        // selected with one derived repository gives true.
        return paths.size() > 0 ? false : view.getRepositorySelection().getDerived().size() > 0;
      } else {
        return true;
      }
    }
  }

  @Override
  public boolean isVisible(@NotNull RepoView view) {
    if (view == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (view.isBranchesFocused()) {
      return view.getBranchSelection().hasHeads();
    } else if (view.isFilesFocused()) {
      return hasBranchType(view.getSelection());
    } else if (view.isBusy()) {
      if (view.getRepositorySelection().getDerived().size() > 0) {
        return true;
      }
      SelectionState state = view.getStatus();
      RepoItem item = state.getItem();
      // && binds tighter than ||, so this reads: count above zero, or a non-null item whose
      // indirect or direct reach state is not NONE.
      return state.getCount() > 0 || item != null && (item.getIndirectState() != ReachKind.NONE || item.getDirectState() != ReachKind.NONE);
    } else {
      return false;
    }
  }

  @Override
  public void execute(@NotNull RepoView selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Set paths = selection.getSelectedPaths();
      // This is the same incomplete-repository test as canExecute. If that repository has no
      // origin, execution falls through to the normal pull paths.
      if (paths.size() == 1 && ((GitRepoSnapshot) paths.iterator().next()).getMode() == ValidityStatus.INCOMPLETE) {
        GitRepoSnapshot file = (GitRepoSnapshot) paths.iterator().next();
        if (file.hasOrigin()) {
          // The clone restart runs on the task queue under a "Restarting Clone" output source, and
          // nothing is pulled.
          this.context.getTaskQueue().execute(new SvnCloneStep(file, this.repositoryHandle), new BaseOutputSource(DialogStrings.appendEllipsis("Restarting Clone")));
          return;
        }
      }

      // A selected branch head takes precedence over file and repository selections. When
      // selectHead returns null, the code falls back to the submodule and repository paths.
      RemoteUrlEntry remote = selection.getBranchSelection().selectHead(null, true, true);
      // The coordinator is built before the branch is chosen. The submodule path does not use it.
      PullCoordinator coordinator = new PullCoordinator(this.pullOptions, this.repositoryHandle, this.dispatcher, this.progress, this.context, this.cache, this.optionalTask, this.settings);
      if (remote != null) {
        coordinator.pullBranches(selection.getCurrentHead(), Collections.singletonList(remote));
      } else {
        FileSelection selectedFiles = selection.getSelection();
        if (hasBranchType(selectedFiles)) {
          // hasBranchType returned true only for a non-null getSingle result, which checkNotNull
          // asserts here.
          startPull(Assertions.checkNotNull(selectedFiles.getSingle()).getPath(), this.pullOptions, this.context);
        } else {
          // Entries are keyed by directory, so a repository that is both expanded and selected is
          // pulled once. Derived repositories are added second and replace expanded snapshots with
          // the same directory. Example: expanded {A}, derived {A, B} gives two entries, with A
          // taken from the derived set.
          Map repositories = new HashMap();
          Iterator iterator = selection.getExpandedPaths().iterator();

          while (iterator.hasNext()) {
            GitRepoSnapshot repository = (GitRepoSnapshot) iterator.next();
            repositories.put(repository.getDirectory(), repository);
          }

          iterator = selection.getRepositorySelection().getDerived().iterator();

          while (iterator.hasNext()) {
            DirectoryRepository repository = (DirectoryRepository) iterator.next();
            repositories.put(repository.getDirectory(), repository);
          }

          // At least one repository must come from the two sources. The job receives the map's
          // values copied into a new HashSet.
          Assertions.check(repositories.size() > 0);
          (new PullSelectionJob(this, new HashSet(repositories.values()), this.context, this.branchSelection, coordinator)).schedule();
        }
      }
    }
  }

  @Override
  public MenuFiller createMenu() {
    // Returning this makes fillMenu the source of the menu items.
    return this;
  }

  @Override
  public void fillMenu(@NotNull MenuBuilder menu) {
    if (menu == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // The merge item is added before the rebase item.
      menu.addNonDefault(this.mergeMenuItem);
      menu.addNonDefault(this.rebaseMenuItem);
    }
  }
}
