package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JournalPanel extends AbstractCommitPanel {
    private static final int maxAheadCommits = new MaxAheadCommitsProperty().getValue();
    private static final int maxBehindCommits = new MaxBehindCommitsProperty().getValue();
    private static final int maxAuxiliaryCommits = new MaxAuxiliaryCommitsProperty().getValue();
    private static final int maxCommonCommits = new MaxCommonCommitsProperty().getValue();

    final StateCache graph;
    private final TaskQueue updater;
    private final HasChanges options;
    private final RootSettingsProvider branchInfos;
    final Settings preferences;
    final DialogParent window;

    private final ActionContext menuContext;
    final AuxColorState auxColorState;

    private final UrlSplitterCache requestQueue;
    private final AuthorDisplayOptions journalData;
    private final MoveSquashHandler commitRange;
    private final PushedCommitGuard commitCache;

    int aheadLimit;
    int behindLimit;
    int auxiliaryLimit;
    int commonLimit;

    private RepoRef selection;

    private StashViewModel repositoryModel;
    List auxiliaryBranches = Collections.emptyList();

    public JournalPanel(@NotNull StateCache graph, @NotNull DateFormatSource dateFormatSource, @NotNull TaskQueue updater, @NotNull HasChanges options, @NotNull StashSettingsProvider settingsProvider, @NotNull RootSettingsProvider branchInfos, EventBus eventBus, @NotNull Settings preferences, @NotNull WaitCursorManager waitCursorManager, @NotNull DialogParent dialogParent) {
        super(graph, new CommitTableModel(), new CommitTableConfig(), waitCursorManager);

        this.menuContext = new ActionContext();
        this.auxColorState = new AuxColorState();
        this.graph = graph;
        this.updater = updater;
        this.options = options;
        this.branchInfos = branchInfos;
        this.preferences = preferences;
        this.window = dialogParent;

        this.requestQueue = new UrlSplitterCache();
        this.journalData = new AuthorDisplayOptions(dateFormatSource, "journal", preferences);
        this.commitCache = new PushedCommitGuard(dialogParent);
        this.commitRange = new MoveSquashHandler(updater, settingsProvider, commitCache, this, dialogParent);
        graph.addListener(this);
        eventBus.addListener("settings.preferences.modifyHistory", Journal -> {
            if (graph == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
            }
            graph.scheduleJournalUpdate();
        });
        this.updateLimits();
    }

    protected void compareCommits(@NotNull CommitEntry first, @NotNull CommitEntry second, boolean isSync, boolean backwards, @NotNull OutputSource channel) {
        if (first == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (second == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (channel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        commitRange.performMoveAndSquash(first, second, isSync, backwards, true, channel);
    }

    @Override
    protected void attachView(@NotNull GraphPanel splitContainer) {
        if (splitContainer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        Control splitControl = splitContainer.getControl();
        DividerDragListener dragListener = new DividerDragListener(this, splitControl, splitContainer);
        splitControl.addListener(4, dragListener);
        splitControl.addListener(5, dragListener);
    }

    @Override
    protected List createRows(@NotNull CachedGraphPainter painter) {
        if (painter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return this.journalData.createColumns(painter);
    }

    @Override
    protected void bindView(@NotNull GraphPanel splitContainer, @NotNull GraphLayout graphLayout) {
        if (splitContainer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (graphLayout == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.journalData.attach(splitContainer, graphLayout);
    }

    @NotNull
    protected String commitKey(@NotNull CommitEntry commitEntry) {
        if (commitEntry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        String result = (String)commitEntry.getMessageResult().getFirst() + "\u0000" + commitEntry.getCommitRef().getValue();
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    public void onFinished(@NotNull RepositoryRoot repository, @Nullable TextSource2 source) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        UiThread.checkNoSwtThread();
        this.graph.scheduleJournalUpdateAsync();
        UiThread.syncExecUnless(() -> this.refresh(source, false), this.getTable());
        RepoPathScanner.scanDirectory(repository.getDirectory());
        FileMonitorController.refreshAll();
    }

    @Override
    @Nullable
    protected List itemsFor(UnixPath path) {
        UiThread.checkSwtThread();
        RepoScanner2 branchSelection = this.repositoryModel.getSingleSelection();
        if (branchSelection == null) {
            return null;
        }
        TrackingGraph graphNode = this.graph.getTrackingGraph(branchSelection);

        synchronized(this) {
            this.auxiliaryBranches = new ArrayList();
            if (graphNode == null) {
                this.menuContext.fireContextChanged();
                return null;
            }

            for (BranchName branch : graphNode.getBranches()) {
                if (branch.isBranch()) {
                    this.auxiliaryBranches.add(branch);
                } else if (branch.isRemoteTracking(true) && !branch.isRemoteHead()) {
                    this.auxiliaryBranches.add(branch);
                }
            }

            this.auxiliaryBranches.remove(graphNode.currentBranch());
            this.auxiliaryBranches.remove(graphNode.upstreamBranch());
            this.auxiliaryBranches.sort(NaturalPathComparator.INSTANCE);
            this.menuContext.fireContextChanged();
        }

        // The rows carry the selected repository, whose HEAD a rewrite made from them expects: a graph evaluated
        // after a rescan (a reorder's) that the selection doesn't hold yet waits for the selection's refresh.
        if (!Objects.equals(graphNode.head(), branchSelection.getSourceInfo())) {
            return null;
        }

        RepoRef currentRef = RepoRef.of(branchSelection, graphNode.currentBranch());
        IncludeMode incomingMode;
        if (this.isShowIncomingCommits()) {
            if (this.isShowBehindCommits()) {
                incomingMode = IncludeMode.ALL;
            } else {
                incomingMode = IncludeMode.INCOMING;
            }
        } else {
            incomingMode = IncludeMode.NONE;
        }

        if (!Objects.equals(this.selection, currentRef)) {
            this.selection = currentRef;
            this.updateLimits();
        }

        this.journalData.setBranch(branchSelection.getLink());
        this.journalData.invalidate();
        return CommitGraphBuilder.buildRows(graphNode, currentRef, this.aheadLimit, this.behindLimit, this.auxiliaryLimit, this.commonLimit, this.options.isAllowModificationOfPushedHistory(), incomingMode, this.isShowCommonCommits());
    }

    @Override
    @NotNull
    public DialogParent getContext() {
        DialogParent dialogParent = this.window;
        if (dialogParent == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return dialogParent;
    }

    @Override
    public boolean isDetailed() {
        return true;
    }

    @Override
    @NotNull
    protected Set selectedKeys() {
        Set<UnixPath> result = new HashSet();
        for (RepoScanner2 expandedPath : (Set<RepoScanner2>) this.repositoryModel.getExpandedPaths()) {
            result.add(expandedPath.getKey());
        }
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    @NotNull
    protected UnixPath currentFilter() {
        ProjectNode focusedNode = this.repositoryModel.findFocusedNode();
        UnixPath result = focusedNode != null ? focusedNode.getRelativePath() : UnixPath.ROOT;
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    protected Control createControl(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        ToolbarFactory toolbar = ToolbarFactory.forComposite(parent);
        UiAction showRefsAction = new ShowRefsAction(this, "Show Branch Labels");
        showRefsAction.setSelectable(true);
        showRefsAction.setSelected(this.isShowRefs());
        UiAction showBehindCommitsAction = new ShowBehindCommitsAction(this, "  Show Rewritten Behind Commits");
        showBehindCommitsAction.setSelectable(true);
        showBehindCommitsAction.setSelected(this.isShowBehindCommits());
        showBehindCommitsAction.setEnabledByUser(this.isShowIncomingCommits());
        UiAction showIncomingCommitsAction = new ShowIncomingCommitsAction(this, "Show Incoming Commits", showBehindCommitsAction);
        showIncomingCommitsAction.setSelectable(true);
        showIncomingCommitsAction.setSelected(this.isShowIncomingCommits());
        UiAction showCommonCommitsAction = new ShowCommonCommitsAction(this, "Show Common Commits");
        showCommonCommitsAction.setSelectable(true);
        showCommonCommitsAction.setSelected(this.isShowCommonCommits());
        UiAction auxColorAction = new ShowAuxRefColorItem(this, "Use Special Color for Auxiliary Branch");
        auxColorAction.setSelectable(true);
        boolean enabled = this.preferences.getBoolean("journal.graph.showAuxRefWithOwnColor", false);
        this.auxColorState.setEnabled(enabled);
        auxColorAction.setSelected(enabled);
        AuxBranchMenuItem auxBranchAction = new AuxBranchMenuItem(this, this.menuContext);
        ShowMoreCommitsItem showMoreCommitsItem = new ShowMoreCommitsItem(this, this.menuContext);
        toolbar.build((ToolbarContainer menu) -> {
            menu.addOptionsMenu((MenuBuilder m) -> {
            synchronized(this) {
                MenuBuilder mainMenu = m.addSubmenu("Show Auxiliary Branch");
                RepoScanner2 branchSelection = this.repositoryModel.getSingleSelection();
                if (this.auxiliaryBranches.size() > 0 && branchSelection != null) {
                    RefHistory journalSettings = this.branchInfos.getSettings(branchSelection).getJournalSettings();
                    BranchName currentBranch = branchSelection.getLink();
                    mainMenu.addNonDefault(new AuxBranchSelectItem(this, null, branchSelection, journalSettings, currentBranch));
                    Set<BranchName> handledBranches = new HashSet();

                    for (BranchName ref : (List<BranchName>) journalSettings.getLastAuxiliaryRefs()) {
                        if (!Objects.equals(ref, currentBranch) && this.auxiliaryBranches.contains(ref)) {
                            handledBranches.add(ref);
                            mainMenu.addNonDefault(new AuxBranchSelectItem(this, ref, branchSelection, journalSettings, currentBranch));
                        }
                    }

                    mainMenu.refreshDirty();

                    for (BranchName ref : (List<BranchName>) this.auxiliaryBranches) {
                        if (ref.isBranch() && !handledBranches.contains(ref)) {
                            mainMenu.addNonDefault(new AuxBranchSelectItem(this, ref, branchSelection, journalSettings, currentBranch));
                        }
                    }

                    mainMenu.addNonDefault(auxBranchAction);
                } else {
                    mainMenu.addLabel("<no branches> ");
                }
            }

            m.addNonDefault(showMoreCommitsItem);
            m.refreshDirty();
            m.addNonDefault(showIncomingCommitsAction);
            m.addNonDefault(showBehindCommitsAction);
            m.addNonDefault(showCommonCommitsAction);
            m.refreshDirty();
            m.addNonDefault(showRefsAction);
            this.journalData.addVisibleColumns(m);
            });
        });
        return toolbar.getControl();
    }

    protected void listRefs(@NotNull CommitEntry commitEntry, boolean genuine, @NotNull TextAttributes textAttributes) {
        if (commitEntry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (textAttributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        RepoRef logEntry = commitEntry.getRepo();
        UrlSplitter connection = this.requestQueue.splitterFor(logEntry.getRepository().getAttributes());
        connection.splitUrls(LogRow.truncate((String)commitEntry.getMessageResult().getFirst()), new ForwardingMessageSink(this, textAttributes));
    }

    protected void describeCommit(@NotNull CommitEntry commitEntry, int index, @NotNull TextAttributes textAttributes) {
        if (commitEntry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (textAttributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        int y = index / this.getView().getRowHeight();
        CommitRole origBranch = this.findCommitBranch(commitEntry, y, (Integer)null);
        if (origBranch != null) {
            textAttributes.setLinkData("Click to show more commits.");
        } else {
            textAttributes.setLinkData("Commit ");
            textAttributes.setText(ShortSha.shortenSource(commitEntry.getCommitRef()));
            textAttributes.setLinkData(", belongs to ");
            CommitRole entryKind = commitEntry.getRole();
            if (entryKind == CommitRole.AHEAD) {
                textAttributes.setLinkData("your ");
                textAttributes.setText("local");
                textAttributes.setLinkData(" branch");
            } else if (entryKind != CommitRole.BEHIND && entryKind != CommitRole.INCOMING) {
                if (entryKind == CommitRole.AUXILIARY) {
                    textAttributes.setLinkData("the ");
                    textAttributes.setText("auxiliary");
                    textAttributes.setLinkData(" branch");
                } else {
                    Assertions.check(entryKind == CommitRole.COMMON);
                    textAttributes.setLinkData("at least two of the displayed branches");
                }
            } else {
                textAttributes.setLinkData("the ");
                textAttributes.setText("remote");
                textAttributes.setLinkData(" branch");
                if (entryKind == CommitRole.INCOMING) {
                    textAttributes.setLinkData(" and is ");
                    textAttributes.setText("incoming");
                }
            }

            if (commitEntry.isPushed()) {
                textAttributes.ensureTrailingNewlines(1);
                textAttributes.setLinkData("This commit is ");
                textAttributes.setText("already pushed");
            }

            String problem = commitEntry.getLabel();
            if (problem != null) {
                textAttributes.ensureTrailingNewlines(1);
                textAttributes.setLinkData("This commit ");
                textAttributes.setText("can't be modified: ");
                textAttributes.setLinkData(problem);
            }
        }

    }

    @Override
    @NotNull
    protected RefPairSource createHandler() {
        RefPairSource result = (RefPairSource)(commit) -> {
            return this.isShowRefs() ? ((CommitEntry)commit).getRefs() : Collections.emptyList();
        };
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    public void setData(@NotNull StashViewModel repositoryModel) {
        if (repositoryModel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        super.setData(repositoryModel);
        this.repositoryModel = repositoryModel;
        // The journal follows the window's selection: a repository selected or become valid loads its commits.
        this.setRefreshSource(repositoryModel);
    }

    public PushedCommitGuard getCommitCache() {
        return this.commitCache;
    }

    public CommitSelection2 createGraphData() {
        return new CommitSelection2(this.getSortedItems());
    }

    public void handleMenuAction(ActionLookup actionLookup) {
        UiAction logAction = actionLookup.get(ActionIds.log);
        BranchCheckOutAction checkoutAction = (BranchCheckOutAction)actionLookup.get(ActionIds.checkout);
        this.addEntry(new CommitOpenLogItem(this, checkoutAction, logAction));
    }

    final boolean isShowRefs() {
        return this.preferences.getBoolean("journal.graph.showRefs", true);
    }


    private void updateLimits() {
        this.aheadLimit = maxAheadCommits;
        this.behindLimit = maxBehindCommits;
        this.auxiliaryLimit = maxAuxiliaryCommits;
        this.commonLimit = maxCommonCommits;
        this.graph.setDepth(this.commonLimit);
    }

    final boolean isShowIncomingCommits() {
        return this.preferences.getBoolean("journal.graph.showIncomingCommits", true);
    }

    final boolean isShowBehindCommits() {
        return this.preferences.getBoolean("journal.graph.showBehindNotIncomingCommits", false);
    }

    final boolean isShowCommonCommits() {
        return this.preferences.getBoolean("journal.graph.showCommonCommits", true);
    }

    void setAuxiliaryBranch(@Nullable BranchName branch) {
        RepoScanner2 branchSelection = this.repositoryModel.getSingleSelection();
        if (branchSelection == null) {
            return;
        }
        RepositorySettings3 branchSettings = this.branchInfos.getSettings(branchSelection);
        BranchName currentBranch = branchSelection.getLink();
        RefHistory journalSettings = branchSettings.getJournalSettings();
        journalSettings.putRef(currentBranch != null ? currentBranch : BranchName.head, branch);
        this.updater.schedule((monitor, token) -> {
            this.graph.scheduleJournalUpdateAsync();
            return (r) -> {
                this.refresh(null, true);
            };
        });
    }

    @Nullable
    CommitRole findCommitBranch(@NotNull CommitEntry commit, int columnIndex, @Nullable Integer rowOffset) {
        if (commit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        CommitGraphNode node = commit.getNode();
        int rowHeight = this.getView().getRowHeight();

        for (GraphEdge edge : (Set<GraphEdge>) node.getIncomingConnectors()) {
            int parentLane = edge.getLane(node, ConnectorKind.PARENT);
            if (parentLane == columnIndex && (edge.getStartNode() != node || rowOffset == null || rowOffset < rowHeight / 2) && (edge.getEndNode() != node || rowOffset == null || rowOffset >= rowHeight / 2)) {
                CommitEntry fromCommit = (CommitEntry)edge.getStartNode().getCommit();
                CommitEntry toCommit = (CommitEntry)edge.getEndNode().getCommit();
                Placement fromLink = fromCommit.getParentLink();
                Placement toLink = toCommit.getParentLink();
                if (fromLink != null && toLink != null) {
                    return toCommit.getRole();
                }

                if (toLink != null && toCommit.isMerge()) {
                    return toCommit.getRole();
                }
            }
        }

        return null;
    }

    @Override
    protected void fillRowAt(@NotNull CommitNode2 rowTree, int index, @NotNull TextAttributes textAttributes) {
        if (rowTree == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (textAttributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        this.describeCommit((CommitEntry)rowTree, index, textAttributes);
    }

    @Override
    protected void fillRow(@NotNull CommitNode2 rowTree, boolean actual, @NotNull TextAttributes textAttributes) {
        if (rowTree == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (textAttributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        this.listRefs((CommitEntry)rowTree, actual, textAttributes);
    }

    @Override
    @NotNull
    protected String describe(@NotNull CommitNode2 item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        String result = this.commitKey((CommitEntry)item);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    protected void handleChange(@NotNull CommitNode2 firstTil, @NotNull CommitNode2 secondTil, boolean isSync, boolean backwards, @NotNull OutputSource channel) {
        if (firstTil == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (secondTil == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (channel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        this.compareCommits((CommitEntry)firstTil, (CommitEntry)secondTil, isSync, backwards, channel);
    }
}
