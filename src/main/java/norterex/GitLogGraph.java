/*
 * Drives the log graph panel of a Git repository. It builds the commit table with its painter,
 * text and comment providers, keeps the selected ref that follows the head and notifies listeners
 * when it changes, and stores the chosen graph colouring in settings. On each refresh,
 * onRefsUpdated records whether a working tree or index row exists, and FilterRowRenderer bolds
 * rows by that. computeRows decides which working tree, index or commit row a single selection
 * moves to. applySelection needs createTable to have run, because the popup handler is created
 * there.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.miratra.q.core.prop.BooleanProperty;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLogGraph extends AbstractRefsPanel implements CommitTargetState {
    /**
     * Read once when the class loads, so this field does not see later changes to the property.
     */
    public static final boolean SHOW_WORKING_TREE_IN_BOLD = new ShowWorkingTreeInBoldProp().getValue();
    /**
     * Unlike SHOW_WORKING_TREE_IN_BOLD, this property's value is read again on every computeRows
     * call.
     */
    public static final BooleanProperty WORKING_TREE_AUTO_SELECTION = new WorkingTreeAutoSelectionProp();
    /**
     * Notified with the new KeyedItems whenever setSelectedRef changes the selected ref; addFilter
     * registers listeners here.
     */
    private final ChangeListenerList refListeners = new ChangeListenerList();
    final boolean graphEnabled;
    final DateFormatSource repository;
    final LookupSource commitStore;
    final HasRepoRoot tree;
    private final NodeCacheProvider nodeCacheSource;
    private final AuthorDisplayOptions logSource;
    private final Settings settings;
    /**
     * Starts as KeyedItems.EMPTY. It is compared with Objects.equals, so setting an equal value
     * neither notifies nor refreshes.
     */
    private KeyedItems selectedRef;
    /**
     * Null until setRefFilter is called; it is passed as is to RefRowBuilder.buildRows.
     */
    private Map refFilterMap;
    private CommitPopupHandler selectionHandler;
    private GraphConsumer defaultColoring;
    private GraphConsumer varyingColoring;
    /**
     * Set to WtScope.workingTree if the last refreshed rows had a working tree row, else to
     * WtScope.index if they had an index row, else null.
     */
    WtScope selectedRefType;

    public GitLogGraph
            (
                    boolean graphEnabled,
                    @NotNull DateFormatSource repository,
                    @NotNull LookupSource commitStore,
                    @NotNull HasRepoRoot tree,
                    NodeCacheProvider nodeCacheSource,
                    @NotNull GraphConsumer defaultColoring,
                    @NotNull GraphConsumer varyingColoring,
                    @NotNull Settings settings
            ) {
        // The colouring is chosen from the stored setting before super runs: "varying" picks
        // varyingColoring, and any other value, or no value, picks defaultColoring.
        // setColorProvider writes the same key.
        super(graphEnabled, settings, "varying".equals(settings.getString("log.graph.coloring", "default")) ? varyingColoring: defaultColoring);
        this.selectedRef = KeyedItems.EMPTY;
        this.graphEnabled = graphEnabled;
        this.repository = repository;
        this.commitStore = commitStore;
        this.tree = tree;
        this.nodeCacheSource = nodeCacheSource;
        this.logSource = new AuthorDisplayOptions(repository, "log.git", settings);
        this.settings = settings;
        this.defaultColoring = defaultColoring;
        this.varyingColoring = varyingColoring;
        setColumns(logSource);
    }

    // Chooses the candidate row (working tree, index or commit row) that takes over a single selection.
    @Override
    @Nullable
    protected BlockSplit computeRows(@NotNull List rows, @NotNull Set selected, boolean keepLeft, @NotNull List candidates, boolean keepRight) {
        // Only a selection of zero or one row, with neither keep flag set, is moved; every other
        // case returns null.
        if (selected.size() < 2 && !keepLeft && !keepRight) {
            LogCommitRow w = selected.size() == 1 ? (LogCommitRow)selected.iterator().next() : null;
            // With auto-selection off, the selection goes to the first candidate with the same
            // commit (two null commits count as equal). If the selected row is expanded, it goes
            // to the first expanded candidate instead, when there is one.
            if (!WORKING_TREE_AUTO_SELECTION.getValue() && w != null) {
                Iterator wMaybe = candidates.iterator();

                while(wMaybe.hasNext()) {
                    LogCommitRow w0 = (LogCommitRow)wMaybe.next();
                    if (Objects.equals(w.getCommit(), w0.getCommit())) {
                        if (w.isExpanded()) {
                            Iterator tBooleanPair = candidates.iterator();

                            while(tBooleanPair.hasNext()) {
                                LogCommitRow t = (LogCommitRow)tBooleanPair.next();
                                if (t.isExpanded()) {
                                    return new BlockSplit(t, false);
                                }
                            }
                        }

                        return new BlockSplit(w0, false);
                    }
                }
            }

            // True only when the rows up to the first expanded one have no conflicts but the
            // candidates do.
            boolean hasRowConflicts = !hasConflicts(rows) && hasConflicts(candidates);
            List rowBoxes;
            Set selectedBoxes;
            // rowBoxes ranks scopes, with a lower index winning and null standing for an expanded
            // row. selectedBoxes holds the scopes whose winning row is returned as selected.
            if (w == null || w.isExpanded()) {
                boolean prefersWorkingIndex = false;
                Iterator wtSelected = rows.iterator();

                // The flag reflects the last row with a ref before the first expanded row, which
                // is not itself examined. Rows without a ref leave the flag unchanged.
                while(wtSelected.hasNext()) {
                    LogCommitRow r = (LogCommitRow)wtSelected.next();
                    if (r.isExpanded()) {
                        break;
                    }

                    FileConflictInfo ref = r.getRef();
                    if (ref != null) {
                        WtScope refType = ref.getFile();
                        if (refType == WtScope.workingTree || refType == WtScope.index) {
                            prefersWorkingIndex = true;
                            continue;
                        }

                        prefersWorkingIndex = false;
                    }
                }

                // Example: rows [ref of another scope, working tree, expanded commit] end with the
                // flag true. An expanded candidate then wins over the working tree and index
                // candidates and is returned unselected.
                if (prefersWorkingIndex) {
                    rowBoxes = Arrays.asList(null, WtScope.workingTree, WtScope.index);
                    selectedBoxes = Collections.emptySet();
                } else {
                    // Otherwise the working tree is preferred, then the index, then an expanded
                    // row; a working tree or index winner is returned selected.
                    rowBoxes = Arrays.asList(WtScope.workingTree, WtScope.index, null);
                    selectedBoxes = new HashSet(Arrays.asList(WtScope.workingTree, WtScope.index));
                }
            } else {
                // A single unexpanded selected row with no ref of its own, and no conflicts newly
                // shown by the candidates, moves nowhere.
                FileConflictInfo ref = w.getRef();
                if (ref == null && !w.isExpanded() && !hasRowConflicts) {
                    return null;
                }

                if (ref != null) {
                    WtScope refType = ref.getFile();
                    // The row's own scope ranks first, then the other of working tree and index;
                    // any scope other than index takes index as its opposite.
                    WtScope opposite = refType == WtScope.index ? WtScope.workingTree : WtScope.index;
                    rowBoxes = Arrays.asList(refType, opposite, null);
                } else if (hasRowConflicts) {
                    // Conflicts that only the candidates show send the selection to the working
                    // tree first.
                    rowBoxes = Arrays.asList(WtScope.workingTree, WtScope.index, null);
                } else {
                    rowBoxes = Arrays.asList(null, WtScope.workingTree, WtScope.index);
                }

                selectedBoxes = Collections.emptySet();
            }

            // Keeps the candidate with the lowest rowBoxes index. Only a strictly lower index
            // replaces the current one, so on a tie the earlier candidate stays.
            LogCommitRow s = null;
            int currentIndex = Integer.MAX_VALUE;
            boolean currentSelected = false;
            Iterator selection = candidates.iterator();

            while(selection.hasNext()) {
                LogCommitRow t = (LogCommitRow)selection.next();
                FileConflictInfo tFile = t.getRef();
                WtScope tScope;
                if (tFile != null) {
                    tScope = tFile.getFile();
                } else {
                    // A candidate without a ref counts only if it is expanded, and then takes the
                    // null slot.
                    if (!t.isExpanded()) {
                        continue;
                    }

                    tScope = null;
                }

                int tIndex = rowBoxes.indexOf(tScope);
                // Every scanned scope must appear in rowBoxes; Assertions.check enforces this.
                Assertions.check(tIndex >= 0);
                if (tIndex < currentIndex) {
                    s = t;
                    currentIndex = tIndex;
                    currentSelected = selectedBoxes.contains(tScope);
                }

                // Candidates after the first expanded one are never considered.
                if (t.isExpanded()) {
                    break;
                }
            }

            // Null when no candidate qualified, for example when none has a ref and none is
            // expanded.
            return s != null ? new BlockSplit(s, currentSelected) : null;
        } else {
            return null;
        }
    }

    @Override
    protected void onRefsChanged() {
        // Without a node cache nothing changes. Otherwise the selected ref follows the current
        // head, and because the key is compared first, an unchanged head triggers neither a
        // notification nor a refresh.
        GraphLogModel nodeCache = this.nodeCacheSource.getNodeCache();
        if (nodeCache != null) {
            TextSource2 headName = nodeCache.getCurrent().getHead();
            if (!Objects.equals(this.selectedRef.getKey(), headName)) {
                this.setSelectedRef(new KeyedItems(headName, headName != null ? Collections.singletonList(headName) : Collections.emptyList()));
            }
        }
    }

    // Remembers the working tree row if there is one, otherwise the index row.
    @Override
    protected void onRefsUpdated(List rows) {
        // Reset first, so a refresh without working tree or index rows leaves it null.
        this.selectedRefType = null;
        Iterator iterator = rows.iterator();

        while(iterator.hasNext()) {
            LogCommitRow row = (LogCommitRow)iterator.next();
            FileConflictInfo ref = row.getRef();
            if (ref == null) {
                continue;
            }

            WtScope refType = ref.getFile();
            // An index row never replaces a working tree row already found. Rows [index, working
            // tree] and [working tree, index] both end with workingTree.
            if (refType != WtScope.workingTree && (refType != WtScope.index || this.selectedRefType == WtScope.workingTree)) {
                continue;
            }

            this.selectedRefType = refType;
        }
    }

    @Override
    protected List filterRefs(@NotNull List refs) {
        // Uses the graph of the current walk filter, so getFilter() must return a GraphCommitList;
        // otherwise the cast throws.
        return RefRowBuilder.buildRows(refs, ((GraphCommitList)this.getFilter()).getWalkFilter().getGraph(), this.refFilterMap);
    }

    @Override
    protected GraphPanel createTable(RefPairSource refPairs, Composite composite, RevealListener revealListener, WaitCursorManager waitCursorManager) {
        // The label renderer and the painter share the same text provider, so the copied label
        // text and the painted text both come from one FilterRowRenderer.
        CommitCommentProvider commentProvider = new CommitCommentProvider(this);
        UrlSplitterCache splitter = new UrlSplitterCache();
        FilterRowRenderer textProvider = new FilterRowRenderer(this, splitter);
        LabelRenderer labelRenderer = new LabelRenderer(textProvider);
        CachedGraphPainter painter = new LogRowPainter(this, refPairs, commentProvider, new GraphColors3(), labelRenderer, textProvider);
        List columns = this.logSource.createColumns(painter);
        GraphLayout layout = new GraphLayout(columns, painter);
        GraphPanel table = new SelectionPreservingList(composite, layout);
        // The painter can only get the control once the table exists.
        painter.setControl(table.getControl());
        this.logSource.attach(table, layout);
        this.logSource.loadSettings();
        SearchNavigator.create(table, new RowMatcher());
        UrlMenuProvider menuProvider = new UrlMenuProvider();
        // The callback selects the first table item that shows the commit. If no item shows it,
        // the reveal listener, when present, reveals the commit with RevealMode.PRESERVE if
        // keepGrid is set, else with SET.
        this.selectionHandler = CommitPopupHandler.create(table, new PropertiesBridge(this, menuProvider), labelRenderer, waitCursorManager, (commit, keepGrid) -> {
            Iterator itemIterator = table.getItems().iterator();

            LogCommitRow w1;
            do {
                if (!itemIterator.hasNext()) {
                    if (revealListener != null) {
                        revealListener.reveal(new Revelation(commit, null, keepGrid ? RevealMode.PRESERVE : RevealMode.SET));
                    }

                    return;
                }

                w1 = (LogCommitRow)itemIterator.next();
            } while(!commit.equals(w1.getCommit()));

            List selected = new ArrayList();
            selected.add(w1);
            // With keepGrid, the previously selected item stays selected along with the found row.
            if (keepGrid) {
                LogCommitRow anchor = (LogCommitRow)table.getSelectedItem();
                if (anchor != null) {
                    selected.add(anchor);
                }
            }

            table.setSelectedItems(true, selected);
        });
        this.defaultColoring.initColors(composite.getDisplay());
        this.defaultColoring.load();
        return table;
    }

    public void setColorProvider(@NotNull GraphConsumer colorProvider) {
        // Only the two known providers are stored; for any other provider, the setting keeps its
        // previous value.
        super.setColorProvider(colorProvider);
        if (colorProvider == this.defaultColoring) {
            this.settings.setString("log.graph.coloring", "default");
        } else if (colorProvider == this.varyingColoring) {
            this.settings.setString("log.graph.coloring", "varying");
        }

    }

    /**
     * The selected row, or null when no row or several rows are selected.
     */
    @Nullable
    public LogCommitRow getSelectedDetails() {
        return (LogCommitRow) getTable().getSelectedItem();
    }

    @NotNull
    public GraphConsumer getVaryingColoring() {
        return this.varyingColoring;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.logSource.setSvnRevisionShown(autoSelect);
    }

    public void setRefFilter(Map refFilters) {
        this.refFilterMap = refFilters;
        // Refreshes so that filterRefs rebuilds the rows with the new map.
        this.refresh();
    }

    @NotNull
    public KeyedItems getSelectedRef() {
        return this.selectedRef;
    }

    /**
     * Makes the head commit the selected ref, as a change of the refs does; a null head selects
     * no commit.
     */
    public void setHead(@Nullable TextSource2 head) {
        // The KeyedItems holds the head as its key plus a list containing only the head; a null
        // head gives an empty list.
        this.setSelectedRef(new KeyedItems(head, head != null ? Collections.singletonList(head) : Collections.emptyList()));
    }

    public void setSelectedRef(@NotNull KeyedItems selectedRef) {
        if (!Objects.equals(selectedRef, this.selectedRef)) {
            this.selectedRef = selectedRef;
            // Listeners receive the new value before the refresh runs.
            this.refListeners.notifyListeners(selectedRef);
            this.refresh();
        }
    }

    public void addFilter(@NotNull DateChangeListener filter) {
        // Listeners added here are notified each time setSelectedRef changes the selected ref.
        this.refListeners.add(filter);
    }

    /**
     * Makes the commit rows a drag source and a drop target: a row pressed where the listener lets
     * a part of it be dragged (a branch label, HEAD) drags that part, else the selected rows; the
     * listener tells whether the dragged items may be dropped onto a row and carries the drop out.
     * The table must be built.
     */
    public void setDropListener(@NotNull CommitDropListener listener) {
        GraphPanel table = this.getTable();
        // The point where the button was pressed, which the drag's detection tells before the drag
        // starts: the parts of its row there are dragged, not the ones the pointer has reached.
        Point pressed = new Point(0, 0);
        table.getControl().addListener(SWT.DragDetect, event -> {
            pressed.x = event.x;
            pressed.y = event.y;
        });
        TreeDragSource.start(table, DND.DROP_MOVE, rows -> {
            // indexAt maps the pressed y to a row; until the first DragDetect event arrives, the
            // point stays at (0, 0).
            LogRow row = (LogRow) table.getItem(table.indexAt(pressed.y));
            return listener.filterDraggableObjects(row.getIndex().getRowParts(pressed.x));
        }, null, this::getColorProvider);
        TreeDropHandler.install(table, new RevisionListOperations(this, listener));
    }

    public void applySelection(PopupMenuShower fallback) {
        // selectionHandler is assigned only in createTable, so this call needs the table to be
        // built first.
        this.selectionHandler.setFallbackHandler(fallback);
    }

    public void revealRef(BranchName branchName, RevealSink sink, DialogParent parent) {
        // Searches the shown rows first; a row carrying a branch with the given name is selected
        // directly.
        Iterator iterator = this.getRows().iterator();

        LogCommitRow row;
        while(iterator.hasNext()) {
            row = (LogCommitRow)iterator.next();
            Iterator branchIterator = row.getRefs().iterator();

            while(branchIterator.hasNext()) {
                BranchListItem item = (BranchListItem)branchIterator.next();
                if (item.getBranch().equals(branchName)) {
                    this.select(row);
                    return;
                }
            }
        }

        // Otherwise searches the walk filter's commit index, keyed by commit, for the first commit
        // whose refs contain the name; the sink is asked to reveal that commit with the ref's node
        // key.
        FileSet multiMap = ((GraphCommitList)this.getFilter()).getWalkFilter().getCommitIndex();
        iterator = multiMap.keySet().iterator();

        while(iterator.hasNext()) {
            TextSource2 commit = (TextSource2)iterator.next();
            if (multiMap.get(commit).contains(branchName)) {
                sink.accept(new Revelation(commit, RefNodeKey.fromRefName(branchName), RevealMode.SET));
                return;
            }
        }

        // The ref is neither shown nor indexed, so the user gets a warning shown asynchronously.
        Dialogs.showWarningAsync("Ref not found", "Ref '" + branchName.getTitle() + "' isn't known in the graph.", null, false, parent);
    }

    private static boolean hasConflicts(List rows) {
        Iterator iterator = rows.iterator();

        // Checks rows up to and including the first expanded row and ignores rows after it; an
        // empty list gives false.
        while(iterator.hasNext()) {
            LogCommitRow row = (LogCommitRow)iterator.next();
            FileConflictInfo ref = row.getRef();
            if (ref != null && ref.getStatus() == ConflictStatus.CONFLICTS) {
                return true;
            }

            if (row.isExpanded()) {
                break;
            }
        }

        return false;
    }

}
