/*
 * Branch-view tree over one repository that builds its rows in a background BranchRefreshTask and
 * exposes the selected data as summaries for actions. The constructor registers the tree with its
 * TreeHandler, and that same handler is passed to each refresh task. select reloads when the
 * repository, the enabled flag or the selection changed. buildSummary, buildStatus and the getters
 * read the currently selected CommitData and fall back to empty values when none is loaded. Click
 * and double-click handlers are attached through addClickAction and addDoubleClickAction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefTree extends AbstractBranchView implements EntryEvent {
    private final RefViewHelper config;
    /**
     * Passed through to every refresh task; the tree reads it nowhere else.
     */
    private final boolean filtered;
    private final CommitRow2 repository;
    private final TreeHandler handler;
    private final SetProvider settings;
    private final FileStatusSource context;
    /**
     * A single holder passed to every refresh task this tree creates, so successive tasks share
     * it.
     */
    private final ValueHolder2 selectionState = new ValueHolder2();

    /**
     * Enabled flag from the last select call that reloaded; it is compared to skip redundant
     * reloads.
     */
    private boolean selected;

    public static RefTree create(@NotNull CommitRow2 repository, @Nullable RefStateProvider delegate, @NotNull RefViewHelper config,
                                 boolean filtered,
                                 @NotNull TreeHandler handler, @NotNull SetProvider settings,
                                 @NotNull TreeItemColorProvider colorProvider, @NotNull FileStatusSource context) {
        return new RefTree(config, filtered, repository, delegate, handler, settings, colorProvider, context);
    }

    private RefTree(@NotNull RefViewHelper config,
                   boolean filtered,
                   @NotNull CommitRow2 repository, @Nullable RefStateProvider delegate, @NotNull TreeHandler handler, @NotNull SetProvider settings,
                   @NotNull TreeItemColorProvider colorProvider, @NotNull FileStatusSource context) {
        super(config, repository, delegate, colorProvider);

        this.config = config;
        this.filtered = filtered;
        this.repository = repository;
        this.handler = handler;
        this.settings = settings;
        this.context = context;

        // The handler gets the tree here, once, as soon as it is built; NoOpTreeHandler ignores
        // it.
        this.handler.register(this);
    }

    /**
     * The model must be a CommitData or null, or the cast fails.
     */
    @NotNull
    @Override
    protected BackgroundTask createTask(@NotNull RepositoryRoot repository, @Nullable Object model,
                             @NotNull BranchManagerPresenter function) {
        return new BranchRefreshTask(
                repository, (CommitData) model,
                this.repository.getModel(),
                this.repository.getRepo(),
                function,
                true,
                filtered,
                handler,
                settings,
                context,
                this.repository.getPresenter(),
                selectionState
        );
    }

    public void select(@Nullable RepositoryRoot repository, boolean enabled, boolean selectionChanged) {
        // Must be called on the SWT UI thread.
        UiThread.checkSwtThread();

        // Example: the same root, an unchanged enabled flag and selectionChanged false do nothing;
        // flipping enabled alone is enough to reload.
        boolean sameState = DirectoryRepository.sameRoot(repository, this.selectedRef()) && (enabled == this.selected);
        if (selectionChanged || !sameState) {
            // Both values are stored before reload, so the reload reads the new repository and
            // flag.
            setSelected(repository);
            this.selected = enabled;
            reload();
        }
    }

    /**
     * Tells the tree that a handler refreshed the items it added to the content (pull requests):
     * the rows are rebuilt once the event now running is done, as that may be the tree's own
     * rebuild telling its selection listeners.
     */
    public void notifyRefreshed() {
        UiThread.asyncExecUnless(this::refresh, this);
    }

    /**
     * With no loaded data this returns BranchSelectionState.EMPTY. With hasChildrenLoaded false, every
     * selection list stays empty and every flag stays false, but repository, children and ref list
     * are still filled in.
     */
    public BranchSelectionState buildSummary(boolean hasChildrenLoaded) {
        CommitData model = (CommitData) selectedItem();
        if (model == null) {
            return BranchSelectionState.EMPTY;
        }
        List localBranches = new ArrayList<>();
        List remoteBranches = new ArrayList<>();
        List storedTags = new ArrayList<>();
        List stashes = new ArrayList<>();
        List markedItems = new ArrayList<>();
        List otherBranches = new ArrayList<>();
        List namedBranches = new ArrayList<>();
        boolean hasEmptyBranch = false;
        boolean hasLocalBranchesGroup = false;
        boolean hasTagsGroup = false;
        boolean hasStashesGroup = false;
        boolean hasFeaturesGroup = false;
        boolean hasHotfixesGroup = false;
        boolean hasReleasesGroup = false;
        boolean hasSupportsGroup = false;
        if (hasChildrenLoaded) {
            // Each RefItem is sorted by its ref: HEAD marks an empty branch, then local branches,
            // remote-tracking refs, and everything else as other branches; items of no listed type
            // are skipped.
            for (TreeItem2 item : (List<TreeItem2>) items()) {
                if (item instanceof RefItem) {
                    RefItem refItem = (RefItem) item;
                    BranchName userRef = refItem.getRefPointer().getRef();
                    if (userRef.equals(BranchName.head)) {
                        hasEmptyBranch = true;
                    } else if (userRef.isBranch()) {
                        localBranches.add(refItem);
                    } else if (userRef.isRemoteTracking(false)) {
                        remoteBranches.add(refItem);
                    } else {
                        otherBranches.add(refItem);
                    }
                } else if (item instanceof TagItem) {
                    storedTags.add((TagItem) item);
                } else if (item instanceof StashItem) {
                    stashes.add((StashItem) item);
                } else if (item instanceof MarkedItem) {
                    markedItems.add((MarkedItem) item);
                }
            }
            // Categories are matched by exact name, so a category with any other name sets no
            // flag; remote entries add their remote to the named list.
            for (GroupItem group : (Set<GroupItem>) refSet()) {
                if (group instanceof CategoryNode) {
                    String name = ((CategoryNode) group).name();
                    if (Objects.equals(name, "Local Branches")) {
                        hasLocalBranchesGroup = true;
                    } else if (Objects.equals(name, "Tags")) {
                        hasTagsGroup = true;
                    } else if (Objects.equals(name, "Stashes")) {
                        hasStashesGroup = true;
                    } else if (Objects.equals(name, "Features")) {
                        hasFeaturesGroup = true;
                    } else if (Objects.equals(name, "Hotfixes")) {
                        hasHotfixesGroup = true;
                    } else if (Objects.equals(name, "Releases")) {
                        hasReleasesGroup = true;
                    } else if (Objects.equals(name, "Supports")) {
                        hasSupportsGroup = true;
                    }
                } else if (group instanceof RemoteEntry) {
                    namedBranches.add(((RemoteEntry) group).getRemote());
                }
            }
        }
        // The children object wraps the same model, so its branch queries reflect this selection.
        return new BranchSelectionState(this.selectedRef(), localBranches, this.createChildren(model), new RefList(model.getInfoLines()), remoteBranches, storedTags, namedBranches, stashes, markedItems, otherBranches, hasEmptyBranch, hasLocalBranchesGroup, hasTagsGroup, hasStashesGroup, hasFeaturesGroup, hasHotfixesGroup, hasReleasesGroup, hasSupportsGroup);
    }

    public Preference buildStatus() {
        CommitData model = (CommitData)this.selectedItem();
        if (model == null) {
            return Preference.EMPTY;
        } else {
            boolean rebasing = false;
            for (RefItem line : (List<RefItem>) model.getInfoLines()) {
                // The non-short-circuit OR accumulates: the flag ends true if any info line's
                // branch is HEAD; an empty list leaves it false.
                rebasing = rebasing | line.getBranch().isHead();
            }
            // The first flag is true when at least one info line exists.
            return new Preference(model.getInfoLines().size() > 0, rebasing, model.getExtraLines(), model.getTags());
        }
    }

    public void addDoubleClickAction(@NotNull ActionId primaryId, @NotNull ActionId secondaryId,
                          @NotNull ActionLookup actions,
                          @NotNull ObjectSupplier dataSource) {
        // The primary id runs for a single commit, and the secondary one for a sole branch or
        // single remote.
        setFilter(
            new DoubleClickAction(this, dataSource, actions, primaryId, secondaryId)
        );
    }

    public void addClickAction(@NotNull ActionId primaryId, @NotNull ActionId secondaryId,
                                  @NotNull ActionLookup actions,
                                  @NotNull ObjectSupplier dataSource) {
        // Triggered by Enter; the primary id runs for a single commit, and the secondary one for
        // any other selection.
        addNode(
            new ClickAction(this, dataSource, actions, primaryId, secondaryId)
        );
    }

    /**
     * Collects the names of remote entries only, in itemSet iteration order; the LinkedHashSet
     * drops duplicates.
     */
    public Set getGroupNames() {
        Set groups = new LinkedHashSet();
        for (GroupItem group : (Set<GroupItem>) this.itemSet()) {
            if (group instanceof RemoteEntry) {
                groups.add(group.name());
            }
        }

        return groups;
    }

    @NotNull
    public List getBranches() {
        CommitData summary = (CommitData)this.selectedItem();
        // Returns the selected model's info lines, or an empty list when nothing is loaded.
        return summary != null ? summary.getInfoLines() : Collections.emptyList();
    }

    @NotNull
    public List getStashes() {
        CommitData summary = (CommitData)this.selectedItem();
        // Stashes are the model's file list, or an empty list when nothing is loaded.
        return summary != null ? summary.getFiles() : Collections.emptyList();
    }

    private RefRepository createChildren(CommitData summary) {
        // Builds a fresh children view on each call, reading branches from the given model.
        return new RefTreeChildren(this, summary);
    }
}
