package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action context of the log view: what the commits, branches and files panels have selected, and
 * the repository of the loaded log. It is rebuilt on every focus or selection change, and the
 * registered actions are then told to update.
 */
public final class RepositoryNode extends RepositoryStateTracker implements RepoView {
  private final ViewActionContext owner;
  private final FilterableItem logSource;
  private final FocusTracker focusTracker;
  private final GitLogGraph logGraph;
  private final RefTree refTree;
  @Nullable
  private final CommitTable commentsPanel;
  private final CommitListPanel changesPanel;
  private final FilesViewModel filesModel;
  private final RefSettings refSettings;
  @Nullable
  private final RepositoryTree repositoryTree;
  private final RepositoryStoreListener repositoryListener = new RepositoryStoreListener() {
    @Override
    public void onMapChanged(@NotNull Map<String, String> map) {
      refresh();
    }

    @Override
    public void onAdded(@NotNull RepositoryNode4 node) {
      refresh();
    }

    @Override
    public void onRemoved(@NotNull RepositoryNode4 node) {
      refresh();
    }

    @Override
    public void onSetsChanged(@NotNull Set<? extends Repository> first, @NotNull Set<? extends Repository> second,
                              @NotNull Set<? extends Repository> third) {
      refresh();
    }

    @Override
    public void onRepositoryChanged(@NotNull Repository repository, boolean flag) {
      refresh();
    }
  };

  private boolean busy;
  /**
   * Set while a local action runs on the entire repository; the file selection is then ignored.
   */
  private boolean forceLocal;
  private boolean branchesFocused;
  private boolean filesFocused;
  private boolean repositoriesFocused;
  private List<LogCommitRow> commits = Collections.emptyList();
  private List<ChangeEntry3> entries = Collections.emptyList();
  private FileSelection fileSelection = ListTreeSelection.EMPTY;
  private BranchSelectionState branchState = BranchSelectionState.EMPTY;
  private Preference preference = Preference.EMPTY;

  public RepositoryNode(@NotNull ViewActionContext owner, @NotNull FilterableItem logSource, @NotNull FocusTracker focusTracker,
                        @NotNull GitLogGraph logGraph, @NotNull RefTree refTree, @Nullable CommitTable commentsPanel,
                        @NotNull CommitListPanel changesPanel, @NotNull FilesViewModel filesModel,
                        @NotNull RefSettings refSettings, @Nullable RepositoryTree repositoryTree) {
    super(repositoryTree);
    this.owner = owner;
    this.logSource = logSource;
    this.focusTracker = focusTracker;
    this.logGraph = logGraph;
    this.refTree = refTree;
    this.commentsPanel = commentsPanel;
    this.changesPanel = changesPanel;
    this.filesModel = filesModel;
    this.refSettings = refSettings;
    this.repositoryTree = repositoryTree;
    // Every focus, commit, file or branch change rebuilds the selection and notifies the actions.
    focusTracker.addFocusListener(this::refresh);
    logGraph.addListener(this::refresh);
    filesModel.getTable().addSelectionListener(this::refresh);
    refTree.addListener(changed -> refresh());
  }

  /**
   * Refreshes the selection whenever a repository of the store changes, until unregistered.
   */
  public void register(@NotNull ClientContext repositories) {
    repositories.addListener(this.repositoryListener);
  }

  public void unregister(@NotNull ClientContext repositories) {
    repositories.removeListener(this.repositoryListener);
  }

  @Override
  public void refresh() {
    UiThread.checkSwtThread();
    String focusedId = this.focusTracker.getFocusedId();
    this.branchesFocused = "branches".equals(focusedId);
    this.filesFocused = "files".equals(focusedId);
    this.repositoriesFocused = "repositories".equals(focusedId);
    this.commits = "graph".equals(focusedId) ? new ArrayList<>(this.logGraph.getSelection()) : Collections.emptyList();

    List<ChangeEntry3> entries = new ArrayList<>();
    List<ItemDetail> files = new ArrayList<>();
    if (this.filesFocused) {
      boolean index = this.filesModel.getAnchorType() == RevisionTarget.INDEX;
      for (CommitContext row : (List<CommitContext>) this.filesModel.getTable().getSelectedRows()) {
        entries.add(ChangeEntry3.of(row, index, this.filesModel.isShowStaged()));
        // Only working-tree and index rows are files that local actions can work on.
        if (row instanceof ItemDetail) {
          files.add((ItemDetail) row);
        }
      }
    }
    this.entries = entries;
    this.fileSelection = files.isEmpty() ? ListTreeSelection.EMPTY : new ListTreeSelection(files);
    this.branchState = this.refTree.buildSummary(this.branchesFocused);
    this.preference = this.refTree.buildStatus();
    super.refresh();
  }

  /**
   * The single selected log row, or null unless exactly one row is selected. Working-tree and
   * index rows count only with includeUncommitted.
   */
  @Nullable
  public ItemDetails getDetails(boolean includeUncommitted) {
    List rows = getCommits(includeUncommitted);
    return rows.size() == 1 ? (ItemDetails) rows.get(0) : null;
  }

  /**
   * The selected log rows; working-tree and index rows only with includeUncommitted.
   */
  @NotNull
  public List getCommits(boolean includeUncommitted) {
    List<LogCommitRow> result = new ArrayList<>();
    for (LogCommitRow row : this.commits) {
      if (includeUncommitted || !isSpecialCommit(row)) {
        result.add(row);
      }
    }
    return result;
  }

  /**
   * The selected log rows of the kinds asked for: the working-tree row, the index row and stash
   * rows only when included.
   */
  @NotNull
  public List getCommitRows(boolean includeWorkingTree, boolean includeIndex, boolean includeStashes) {
    List<LogCommitRow> result = new ArrayList<>();
    for (LogCommitRow row : this.commits) {
      FileConflictInfo special = row.getRef();
      WtScope scope = special != null ? special.getFile() : null;
      if (scope == WtScope.workingTree && !includeWorkingTree || scope == WtScope.index && !includeIndex
          || row.isStash() && !includeStashes) {
        continue;
      }
      result.add(row);
    }
    return result;
  }

  /**
   * The single selected log row of the kinds asked for (stash rows count), or null unless exactly
   * one such row is selected.
   */
  @Nullable
  public LogCommitRow getCommitRow(boolean includeWorkingTree, boolean includeIndex) {
    List rows = getCommitRows(includeWorkingTree, includeIndex, true);
    return rows.size() == 1 ? (LogCommitRow) rows.get(0) : null;
  }

  /**
   * The start point for a new branch or tag: the single selected commit, or with preferRef the
   * only local branch on that commit when it has exactly one. Null unless one commit is selected.
   */
  @Nullable
  public Pathed getPathed(boolean preferRef) {
    LogCommitRow row = getCommitRow(false, false);
    if (row == null || row.getCommit() == null) {
      return null;
    }
    BranchName ref = preferRef ? LogCommitRow.findSingleRef(row) : null;
    return ref != null ? ref : new LabeledValue(row.getCommit());
  }

  /**
   * The selected commits of the loaded repository, as a selection that commands work on.
   */
  @NotNull
  public RefSelection getRefSelection() {
    GitRepoSnapshot repository = getHead();
    return repository != null ? RefSelection.of(getCommits(false), repository) : RefSelection.EMPTY;
  }

  /**
   * The directory of the loaded log's repository, or null before the first load.
   */
  @Nullable
  public File getFileLocation() {
    GitRepoSnapshot repository = getHead();
    return repository != null ? repository.getDirectory() : null;
  }

  /**
   * Refs under refs/meta/ are kept by tools, not by the user; commands on them are offered only on
   * request.
   */
  public static boolean isSpecialBranch(@NotNull BranchListItem branch) {
    return BranchName.isMeta(branch.getBranch());
  }

  /**
   * A working-tree or index row, which has no commit.
   */
  public static boolean isSpecialCommit(@NotNull LogCommitRow row) {
    return row.getCommit() == null;
  }

  /**
   * The changes of the selected files, one for each selected row of the files view.
   */
  @NotNull
  public List<ChangeEntry3> getEntries() {
    return Collections.unmodifiableList(this.entries);
  }

  /**
   * The change of the single selected file, or null unless exactly one file is selected.
   */
  @Nullable
  public ChangeEntry3 getChangeEntry() {
    return this.entries.size() == 1 ? this.entries.get(0) : null;
  }

  /**
   * The item selected in the repositories tree, or null without a tree or a selection.
   */
  @Nullable
  public FileBacked getFileBacked() {
    if (this.repositoryTree == null) {
      return null;
    }
    RepositoryTreeNode node = this.repositoryTree.getSelectedNode();
    return node != null ? node.getRepository() : null;
  }

  public void setBusy(boolean busy) {
    this.busy = busy;
    fireContextChanged();
  }

  public void setForceLocal(boolean forceLocal) {
    this.forceLocal = forceLocal;
  }

  @Override
  @NotNull
  public FileSelection getSelection() {
    return this.forceLocal ? ListTreeSelection.EMPTY : this.fileSelection;
  }

  /**
   * The selected files; with ignoreForceLocal also while actions are forced onto the entire
   * repository.
   */
  @NotNull
  public FileSelection getSelection(boolean ignoreForceLocal) {
    return ignoreForceLocal ? this.fileSelection : getSelection();
  }

  @Override
  @NotNull
  public SelectionState getStatus() {
    FileBacked item = getFileBacked();
    return item instanceof RepoItem ? new OptionalSelection((RepoItem) item) : OptionalSelection.EMPTY;
  }

  /**
   * The repository of the loaded log, or null before the first load.
   */
  @Override
  @Nullable
  public GitRepoSnapshot getHead() {
    GraphLogModel log = this.logSource.getNodeCache();
    return log != null ? log.getCurrent().getRepository() : null;
  }

  @Override
  @NotNull
  public GitRepoSnapshot getCurrentHead() {
    return Assertions.checkNotNull(getHead());
  }

  @Override
  @NotNull
  public Set getExpandedPaths() {
    GitRepoSnapshot repository = getHead();
    return repository != null ? Collections.singleton(repository) : Collections.emptySet();
  }

  /**
   * The log shows only a loaded repository, so there are never repositories in another state.
   */
  @Override
  @NotNull
  public Set getSelectedPaths() {
    return Collections.emptySet();
  }

  /**
   * The repositories and groups selected in the repositories tree; none without a tree.
   */
  @Override
  @NotNull
  public RevisionSelection getRepositorySelection() {
    return this.repositoryTree != null ? getState() : RevisionSelection.EMPTY;
  }

  @Override
  public boolean isBusy() {
    return this.busy;
  }

  /**
   * True while the branches view had focus at the last refresh.
   */
  @Override
  public boolean isBranchesFocused() {
    return this.branchesFocused;
  }

  /**
   * True while the repositories tree had focus at the last refresh; the selection is then the
   * repositories' one.
   */
  public boolean isCommitSelection() {
    return this.repositoriesFocused;
  }

  /**
   * True while the files view had focus at the last refresh.
   */
  @Override
  public boolean isFilesFocused() {
    return this.filesFocused;
  }

  @Override
  @NotNull
  public BranchSelectionState getBranchSelection() {
    return this.branchState;
  }

  @Override
  @NotNull
  public Preference getBranchTreeState() {
    return this.preference;
  }

  @Override
  public void select(String name) {
    this.refTree.runAction("Stashes", name);
  }

  @Override
  public void deselect(String name) {
    Set groupNames = this.refTree.getGroupNames();
    if (!groupNames.isEmpty()) {
      this.refTree.runAction((String) groupNames.iterator().next(), name);
    }
  }

  /**
   * True when a requested kind has selected refs: branches for local or remote, tags for tags.
   * Otherwise it reveals name in the first matching group of the branches view and returns false.
   */
  @Override
  public boolean confirmOperation(@Nullable String name, boolean localBranches, boolean remoteBranches, boolean tags) {
    if ((localBranches || remoteBranches) && this.branchState.getBranches().size() > 0
        || tags && (this.branchState.getTags().size() > 0 || this.branchState.hasGroups())) {
      return true;
    }
    if (name == null) {
      return false;
    }
    if (localBranches) {
      for (GroupItem group : (Set<GroupItem>) this.refTree.itemSet()) {
        if ("Local Branches".equals(group.name())) {
          this.refTree.runAction("Local Branches", name);
          return false;
        }
      }
    }
    if (remoteBranches) {
      Set groupNames = this.refTree.getGroupNames();
      if (groupNames.size() > 0) {
        this.refTree.runAction((String) CollectionUtils.naturalSortedCopy(groupNames).get(0), name);
      }
    }
    return false;
  }
}
