/*
 * Adapts a ref tree to the graph log view: each tree item and group maps to a NodeKey, and the
 * current value is held as a LogRefs. Graph rows come from a separate GraphLogModel given to
 * setData. apply casts each result to LogRefs and forwards it to paintGraph, which pushes that
 * value's recyclable, insignificant and tracking flags into the GraphModel. Callers must call
 * setData before details, selection or the default node can be produced. Until then those methods
 * return early or return null.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitGraphView extends RefreshableModel {

    private final boolean showCommits;
    private final GraphModel graphModel;
    private final RewriteHandler refFilterFactory;
    private final RefSettings settings;
    private final LogRootSettingsProvider labelFormatter;
    /**
     * When true, setRoots adds DEFAULT_REF_KEY to every root set, and isRefFilterEnabled reports
     * this flag.
     */
    private final boolean addLocalRefFilter;

    /**
     * Stays null until setData runs; getSelectedBranch, getDefault and refreshDetails read null as
     * "no graph yet".
     */
    private GraphLogModel graphData;

    public CommitGraphView(
            boolean showCommits,
            @NotNull GraphModel graphModel,
            @NotNull RewriteHandler refFilterFactory,
            @NotNull RefSettings settings,
            @NotNull LogRootSettingsProvider labelFormatter,
            boolean addLocalRefFilter) {
        this.showCommits = showCommits;
        this.graphModel = graphModel;
        this.refFilterFactory = refFilterFactory;
        this.settings = settings;
        this.labelFormatter = labelFormatter;
        this.addLocalRefFilter = addLocalRefFilter;
    }

    @Override
    public boolean isEnabled() {
        // Enabled exactly while a current value is set, whether that value came from setData or
        // from the base class.
        var current = getCurrent();
        return current != null;
    }

    public void paintGraph(RootAnchorPair logId, LogRefs result) {
        var includesRecyclable = result.includesRecyclable();
        var includesInsignificant = result.includesInsignificant();
        var isTracking = result.isTracking();
        // The set argument is always empty here; only the three flags taken from the result vary
        // between calls.
        graphModel.updateGraph(logId, Collections.emptySet(), includesRecyclable, includesInsignificant, isTracking);
    }

    @Override
    public NodeKey toRef(@NotNull TreeItem2 node) {
        // Pattern matching picks the key kind by runtime type; an item that matches none of the
        // four types ends in TypecheckFailureError.
        if (node instanceof RefItem ir) {
            return RefNodeKey.fromRefName(ir.getBranch());
        }
        else if (node instanceof CommitInfo ci) {
            return CommitLocation.of(ci.getCommit());
        }
        else if (node instanceof StashItem stashItem) {
            return StashRef.fromStashEntry(stashItem.getStash());
        }
        else if (node instanceof MarkedItem mi) {
            // Marked items have no key of their own, so the lookup is left to refFilterFactory; a
            // null answer counts as an unknown item.
            var item = this.refFilterFactory.getGraphInfo(mi);
            if (item == null) {
                throw new TypecheckFailureError();
            }
            return item;
        }
        else {
            throw new TypecheckFailureError();
        }
    }

    @Override
    protected NodeKey toRef(@NotNull GroupItem node) {
        if (node instanceof RemoteEntry remoteEntry) {
            return new RemoteNodeKey(remoteEntry.getRemote().toRemote());
        }
        else {
            var category = node.name();
            // Group names are matched exactly and case-sensitively, so "tags" would fall through
            // to the refFilterFactory lookup below.
            if ("Commits".equals(category)) {
                return LogRefCategory.COMMITS;
            }
            else if ("Local Branches".equals(category)) {
                return LogRefCategory.LOCAL_BRANCHES;
            }
            else if ("Insignificant Merges".equals(category)) {
                return LogRefCategory.INSIGNIFICANT_MERGES;
            }
            else if ("Other Refs".equals(category)) {
                return LogRefCategory.OTHER_REFS;
            }
            else if ("Meta Refs".equals(category)) {
                return LogRefCategory.META_REFS;
            }
            else if ("Recyclable Commits".equals(category)) {
                return LogRefCategory.RECYCLABLE_COMMITS;
            }
            else if ("Stashes".equals(category)) {
                return LogRefCategory.STASHES;
            }
            else if ("Tags".equals(category)) {
                // The display name "Tags" maps to LOCAL_TAGS, not to a category named TAGS.
                return LogRefCategory.LOCAL_TAGS;
            }
            else if ("Features".equals(category)) {
                return LogRefCategory.FEATURES;
            }
            else if ("Hotfixes".equals(category)) {
                return LogRefCategory.HOTFIXES;
            }
            else if ("Releases".equals(category)) {
                return LogRefCategory.RELEASES;
            }
            else if ("Supports".equals(category)) {
                return LogRefCategory.SUPPORTS;
            }
            else {
                // A name not listed above is passed to refFilterFactory, and an unknown name
                // throws rather than returning null.
                LogRefCategory item = this.refFilterFactory.getBranchInfo(node);
                if (item != null) {
                    return item;
                }
                throw new TypecheckFailureError();
            }
        }
    }

    @Override
    protected boolean isDefault(GroupItem node) {
        if (node instanceof RemoteEntry remoteEntry) {
            // A remote group's default state comes from its own mode; every other group uses the
            // base rule.
            return remoteEntry.isModeDefault();
        }
        return super.isDefault(node);
    }

    protected @Nullable BranchNode getSelectedBranch() {
        return this.graphData != null ? this.graphData.getCurrent() : null;
    }

    public void refreshDetails() {
        var logRefs = (LogRefs) getCurrent();
        // Both graphData and the current refs must be present, because applyRefs needs the graph
        // model and the ref data together.
        if (this.graphData == null || logRefs == null) {
            return;
        }
        LogRefs.applyRefs(this.graphData, logRefs, this.labelFormatter, this.showCommits);
    }

    @Override
    protected boolean setRoots(@NotNull NodeSet visibleChildren, @NotNull Set setwise) {
        if (this.addLocalRefFilter) {
            // The union adds the default ref only once: with visible keys {A, DEFAULT_REF_KEY} the
            // set stays the same, and with {A} it becomes {A, DEFAULT_REF_KEY}.
            visibleChildren = NodeSet.of(CollectionUtils.union(visibleChildren.getKeys(), Collections.singleton(RefNodeKey.DEFAULT_REF_KEY)));
        }
        return super.setRoots(visibleChildren, setwise);
    }

    public void setData(@NotNull GraphLogModel graph, @NotNull LogRefs data) {
        this.graphData = graph;
        setCurrent(data);
    }

    public boolean isRefFilterEnabled() {
        return this.addLocalRefFilter;
    }

    public boolean isSettingsEnabled() {
        return this.settings.isIncludeTrackedBranches();
    }

    public void setIncludeTrackedBranches(boolean enabled) {
        var data = (LogRefs) getCurrent();
        // With no current refs, the setting is left unchanged and update is not called.
        if (data == null) {
            return;
        }
        this.settings.setIncludeTrackedBranches(enabled);
        // update runs after the setting changes, so the refresh sees the new value.
        update();
    }

    public @Nullable BranchName getSelectedRef() {
        return this.graphData == null ? null : this.graphData.getCurrent().getBranchName();
    }

    public void selectBranch(@Nullable BranchNode node) {
        var data = (LogRefs) getCurrent();
        if (data == null || node == null) {
            return;
        }
        // The key comes from the node's root via labelFormatter; prepare is passed null as its
        // third argument.
        var key = this.labelFormatter.create(node.getRoot());
        data.prepare(node, key, null);
    }

    @Override
    protected @Nullable IndexedValue2 getDefault() {
        // The default node is the branch currently selected in the graph model, or null before
        // setData.
        BranchNode node = getSelectedBranch();
        return node;
    }

    @Override
    protected void apply(RootAnchorPair poll, GraphRootManager result) {
        paintGraph(poll, (LogRefs) result);
    }
}
