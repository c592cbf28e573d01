/*
 * Turns the repository tree table's current selection and the focused component into selection
 * views that the repository actions query. refresh recomputes everything from scratch. It first
 * sorts the selected repositories by validity, then builds a change list, a change set, a branch
 * summary, a status and graph data, depending on the focused component and on how many VALID
 * repositories are selected. Refresh runs on focus changes and row selection changes, which the
 * constructor registers. It also runs on selection and ref changes once attachListeners is called,
 * and on repository changes between setTracker and clearTracker. The getters only return what the
 * last refresh stored.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashViewModel extends RepoContext implements RepoView, TableData {
    /**
     * Source of the selected nodes, visible items and selected repository. refresh stops early
     * once it is disposed.
     */
    private final RepositoryTreeTable table;
    private final RefTree refTree;
    private final JournalPanel journal;
    /**
     * Its focused id decides which of the six focus flags the next refresh sets.
     */
    private final FocusTracker focusTracker;
    /**
     * At most one of these six flags is true after a refresh, because each compares the same
     * focused id against a different string.
     */
    private boolean directoriesSelected;
    private boolean filesSelected;
    private boolean changesSelected;
    private boolean branchesSelected;
    private boolean outgoingSelected;
    private boolean messageSelected;
    /**
     * Selected repositories whose state is not VALID. primaryItems holds the VALID ones, and
     * changeItems holds their RepoModel objects.
     */
    private Set otherItems = Collections.emptySet();
    private Set primaryItems = Collections.emptySet();
    private Set changeItems = Collections.emptySet();
    /**
     * These derived views start as EMPTY. refresh either rebuilds them or resets them to EMPTY.
     */
    private ListTreeSelection changeList = ListTreeSelection.EMPTY;
    private ChangeSet changeSet = ChangeSet.EMPTY;
    private BranchSelectionState statusState = BranchSelectionState.EMPTY;
    private Preference preference = Preference.EMPTY;
    private CommitSelection2 extraState = CommitSelection2.EMPTY;
    /**
     * One instance for the model's lifetime, so clearTracker removes exactly the listener that
     * setTracker added.
     */
    private final RepositoryStoreListener repositoryListener = new RepositoryRefreshForwarder(this);
    /** Set while the repository window's task runner shows its wait state. */
    private boolean busy;

    public StashViewModel(@NotNull RepositoryTreeTable table, @NotNull RefTree refTree, @NotNull JournalPanel journal, @NotNull FocusTracker focusTracker) {
        super(table.getTree());
        if (table == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (refTree == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (journal == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (focusTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        this.table = table;
        this.refTree = refTree;
        this.journal = journal;
        this.focusTracker = focusTracker;
        // Only the focus and row selection hooks are set up here. Journal selection and ref tree
        // hooks wait for attachListeners.
        focusTracker.addFocusListener(new FocusChangeForwarder(this));
        table.setColumns(new StashSelectionRefresher(this));
    }

    @NotNull
    public ListTreeSelection getStashList() {
        ListTreeSelection changes = this.changeList;
        if (changes == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return changes;
        }
    }

    @NotNull
    public ChangeSet getBranchSet() {
        ChangeSet changes = this.changeSet;
        if (changes == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return changes;
        }
    }

    @Override
    public void refresh() {
        // Must be called on the SWT thread.
        UiThread.checkSwtThread();
        // The sets and flags are reset before the disposal check. A disposed table therefore
        // leaves empty sets and false flags, while the derived views keep their last values and
        // super.refresh is not called.
        this.primaryItems = new HashSet<>();
        this.otherItems = new HashSet<>();
        this.changeItems = new HashSet<>();
        this.directoriesSelected = false;
        this.filesSelected = false;
        this.changesSelected = false;
        this.branchesSelected = false;
        this.outgoingSelected = false;
        this.messageSelected = false;
        if (this.table.isDisposed()) {
            return;
        }

        String focusedId = this.focusTracker.getFocusedId();
        this.directoriesSelected = "directories".equals(focusedId);
        this.filesSelected = "files".equals(focusedId);
        this.changesSelected = "changes".equals(focusedId);
        this.branchesSelected = "branches".equals(focusedId);
        this.outgoingSelected = "outgoing".equals(focusedId);
        this.messageSelected = "message".equals(focusedId);

        // Becomes false when a selected node is neither a repository nor a group, or when a group
        // has a child without a mode. Either case empties all views below.
        boolean allResolved = true;
        List selectedNodes = this.table.getSelectedNodes();

        for (RepositoryTreeNode node : (List<RepositoryTreeNode>) selectedNodes) {
            // A node with a repository contributes its scanner, sorted by validity in addItem, and
            // its root node's model object.
            ProjectNode projectNode = (ProjectNode) node.getRepository();
            if (projectNode != null) {
                RepositoryTreeNode rootNode = node.getRootNode();
                // A repository node without a root node is skipped entirely. It does not count
                // against allResolved.
                if (rootNode == null) {
                    continue;
                }

                this.addItem((RepoScanner2) projectNode.getCommit());
                this.changeItems.add((RepoModel) rootNode.requireUserObject());
            } else if (node.asGroup() != null) {
                // a directory node counts only if every repository below it has a state
                boolean childrenResolved = true;

                for (RepositoryTreeNode child : (List<RepositoryTreeNode>) node.getChildren()) {
                    ProjectNode childProject = (ProjectNode) child.getRepository();
                    if (childProject == null) {
                        continue;
                    }

                    // First pass: the group counts only if every child repository's scanner has a
                    // non-null mode. Children without a repository are ignored.
                    childrenResolved &= ((RepoScanner2) childProject.getCommit()).getMode() != null;
                }

                if (childrenResolved) {
                    // Second pass, only for resolved groups. For a group with two child
                    // repositories, one VALID and one not, the first lands in primaryItems and the
                    // second in otherItems, and both child model objects land in changeItems.
                    for (RepositoryTreeNode child : (List<RepositoryTreeNode>) node.getChildren()) {
                        ProjectNode childProject = (ProjectNode) child.getRepository();
                        if (childProject == null) {
                            continue;
                        }

                        this.addItem((RepoScanner2) childProject.getCommit());
                        this.changeItems.add((RepoModel) child.getUserObject());
                    }
                }

                allResolved &= childrenResolved;
            } else {
                // Any other kind of selected node makes the whole selection unresolved.
                allResolved = false;
            }
        }

        // Resets all views when anything is unresolved or no VALID repository is selected. For
        // example, selecting one repository whose mode is not VALID leaves primaryItems empty, so
        // every view becomes EMPTY.
        if (!allResolved || this.primaryItems.size() <= 0) {
            this.changeList = ListTreeSelection.EMPTY;
            this.changeSet = ChangeSet.EMPTY;
            this.statusState = BranchSelectionState.EMPTY;
            this.preference = Preference.EMPTY;
            this.extraState = CommitSelection2.EMPTY;
            // otherItems is not replaced here, so getSelectedPaths can still report the non-VALID
            // repositories that caused the reset.
            this.primaryItems = Collections.emptySet();
            this.changeItems = Collections.emptySet();
        } else {
            // Graph data is built only while the outgoing component is focused. It stays set even
            // when a mixed selection empties the other views.
            this.extraState = this.outgoingSelected ? this.journal.createGraphData() : CommitSelection2.EMPTY;
            // A selection that mixes VALID and non-VALID repositories keeps only the graph data.
            if (this.otherItems.isEmpty()) {
                List selectedItems = this.table.getVisibleItems();
                // The change list uses the table's visible items, and only while files or changes
                // are focused. With no visible items it is EMPTY.
                if (selectedItems.size() > 0 && (this.filesSelected || this.changesSelected)) {
                    this.changeList = new ListTreeSelection(selectedItems);
                } else {
                    this.changeList = ListTreeSelection.EMPTY;
                }

                // The change set wraps the raw selected nodes, and only while directories or
                // message are focused.
                if (!this.directoriesSelected && !this.messageSelected) {
                    this.changeSet = ChangeSet.EMPTY;
                } else {
                    this.changeSet = new ChangeSet(selectedNodes);
                }

                // With two VALID repositories selected and branches focused, buildSummary gets
                // false and the status stays EMPTY. With exactly one, buildSummary gets true and
                // buildStatus is called.
                boolean single = this.primaryItems.size() == 1;
                this.statusState = this.refTree.buildSummary(this.branchesSelected && single);
                this.preference = single ? this.refTree.buildStatus() : Preference.EMPTY;
            } else {
                this.changeList = ListTreeSelection.EMPTY;
                this.changeSet = ChangeSet.EMPTY;
                this.statusState = BranchSelectionState.EMPTY;
                this.preference = Preference.EMPTY;
            }
        }

        // Runs only after a full recomputation, never after the disposed-table early return.
        super.refresh();
    }

    @Nullable
    public ProjectNode findFocusedNode() {
        return (ProjectNode) this.table.getSelectedRepository();
    }

    @Nullable
    public RepoScanner2 getSingleSelection() {
        // Non-null only when exactly one VALID repository and no non-VALID one is selected.
        return this.primaryItems.size() == 1 && this.otherItems.size() <= 0 ? (RepoScanner2) this.primaryItems.iterator().next() : null;
    }

    @NotNull
    public RepoScanner2 requireSingleSelection() {
        // For callers that already know the selection is a single VALID repository.
        RepoScanner2 item = NullChecks.checkNotNull(this.getSingleSelection());
        if (item == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return item;
        }
    }

    @Override
    public boolean isBranchesFocused() {
        return this.branchesSelected;
    }

    @Override
    @NotNull
    public BranchSelectionState getBranchSelection() {
        BranchSelectionState selectionState = this.statusState;
        if (selectionState == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return selectionState;
        }
    }

    @Override
    @NotNull
    public Preference getBranchTreeState() {
        Preference current = this.preference;
        if (current == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return current;
        }
    }

    @Override
    @NotNull
    public RevisionSelection getRepositorySelection() {
        return this.getState();
    }

    @Override
    public void select(String name) {
        // Runs the ref tree action on the given name within the Stashes group.
        this.refTree.runAction("Stashes", name);
    }

    @Override
    public boolean isBusy() {
        return this.directoriesSelected;
    }

    @Override
    public boolean isFilesFocused() {
        return this.filesSelected;
    }

    @NotNull
    public List getRemoteList() {
        // Read directly from the table at call time, not taken from the last refresh.
        List list = this.table.getVisibleItems();
        if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return list;
        }
    }

    @Override
    @NotNull
    public Set getExpandedPaths() {
        // These views wrap the set object current at call time. refresh swaps in new sets instead
        // of clearing the old ones, so a view taken earlier keeps showing the old contents.
        Set set = Collections.unmodifiableSet(this.primaryItems);
        if (set == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return set;
        }
    }

    /**
     * Holds the model objects of the repositories counted in the last refresh. It is an empty set
     * after a reset.
     */
    public Set getSelectedChanges() {
        return Collections.unmodifiableSet(this.changeItems);
    }

    @Override
    @NotNull
    public Set getSelectedPaths() {
        Set set = Collections.unmodifiableSet(this.otherItems);
        if (set == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return set;
        }
    }

    @NotNull
    public CommitSelection2 getExtraState() {
        CommitSelection2 selection;
        selection = this.extraState;
        if (selection == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return selection;
        }
    }

    /**
     * Refreshes on every change of the repositories, until clearTracker.
     */
    public void setTracker(@NotNull ClientContext repositories) {
        repositories.addListener(this.repositoryListener);
    }

    public void clearTracker(@NotNull ClientContext repositories) {
        repositories.removeListener(this.repositoryListener);
    }

    /**
     * Whether the repository window's task runner shows its wait state, as setBusy last set it.
     */
    public boolean isWaiting() {
        return this.busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        // Listeners are notified so they can re-query state that depends on the wait flag.
        this.fireContextChanged();
    }

    public void attachListeners() {
        // Call once. Each call registers another pair of forwarders, and each pair triggers its
        // own refresh.
        this.journal.getView().addSelectionListener(new ChangeForwarder(this));
        this.refTree.addListener(new RefreshForwarder(this));
    }

    @Override
    public boolean confirmOperation(@Nullable String name, boolean localBranches, boolean remoteBranches, boolean tags) {
        // Returns true when branches are requested and the current summary has branches, or when
        // tags are requested and the summary has tags or groups. Otherwise it returns false.
        // Before returning false, it may run the ref tree action on the given name, as the two
        // branches below do.
        if ((!localBranches && !remoteBranches || this.statusState.getBranches().size() <= 0) && (!tags || this.statusState.getTags().size() <= 0 && !this.statusState.hasGroups())) {
            if (localBranches) {
                boolean hasLocalBranches = false;

                // For example: localBranches is true, the summary has no branches, and the tree
                // has a group named Local Branches. The action then runs for that group with the
                // given name, when the name is not null, and the method returns false.
                for (GroupItem group : (Set<GroupItem>) this.refTree.itemSet()) {
                    hasLocalBranches |= "Local Branches".equals(group.name());
                }

                if (hasLocalBranches) {
                    if (name != null) {
                        this.refTree.runAction("Local Branches", name);
                    }

                    return false;
                }
            }

            if (remoteBranches) {
                // Remote branches are searched in the group name that sorts first in natural
                // order.
                Set groupNames = this.refTree.getGroupNames();
                if (groupNames.size() > 0) {
                    if (name != null) {
                        this.refTree.runAction((String) CollectionUtils.naturalSortedCopy(groupNames).get(0), name);
                    }

                    return false;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void deselect(String name) {
        Set groupNames = this.refTree.getGroupNames();
        if (groupNames.isEmpty()) {
            return;
        }

        // Uses whichever group name the set yields first. With no groups, nothing happens.
        this.refTree.runAction((String) groupNames.iterator().next(), name);
    }

    private void addItem(@NotNull RepoScanner2 item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Only the VALID state counts as primary. Every other state, including a null mode,
            // goes to otherItems.
            if (item.getMode() == ValidityStatus.VALID) {
                this.primaryItems.add(item);
            } else {
                this.otherItems.add(item);
            }

        }
    }

    @Override
    @NotNull
    public ChangeSet getInfo() {
        // getInfo and getStatus both return the same ChangeSet instance that getBranchSet returns.
        ChangeSet set = this.getBranchSet();
        if (set == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return set;
        }
    }

    @Override
    @NotNull
    public ListTreeSelection getRepository() {
        // getRepository and getSelection return the same ListTreeSelection instance.
        ListTreeSelection list = this.getStashList();
        if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return list;
        }
    }

    @Override
    @NotNull
    public GitRepoSnapshot getCurrentHead() {
        // Same object as getSingleSelection, for callers that require a single VALID repository.
        GitRepoSnapshot head = this.requireSingleSelection();
        if (head == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return head;
        }
    }

    @Override
    @Nullable
    public GitRepoSnapshot getHead() {
        return this.getSingleSelection();
    }

    @Override
    @NotNull
    public SelectionState getStatus() {
        ChangeSet set = this.getBranchSet();
        if (set == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return set;
        }
    }

    @Override
    @NotNull
    public FileSelection getSelection() {
        ListTreeSelection list = this.getStashList();
        if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return list;
        }
    }
}
