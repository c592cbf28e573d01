/*
 * Shows refs as rows of a graph log table, built on AbstractRefsPanel. filterRefs turns the ref
 * list into one LabelInfo entry per distinct full name. createTable wires up the label writer,
 * renderer, lane sorter and RefTreeRenderer painter, places them in a layout, and wraps that in a
 * SelectionPreservingList. It then links the painter to the control, attaches and loads the column
 * settings, adds a search navigator, and creates the popup handler. That handler's callback
 * selects the first row whose comparator equals a given name. setFallbackHandler reads the handler
 * made in createTable, so it must come after it.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefTreePanel extends AbstractRefsPanel<GraphRevision> {

    private final GraphLogView refTable;
    private CommitPopupHandler filterController;

    public RefTreePanel(boolean expanded, @NotNull DateFormatSource payload, @NotNull Settings preferences) {
        super(expanded, preferences, new BranchColorizer(new GraphColors()));
        refTable = new GraphLogView(payload, preferences);
        setColumns(refTable);
    }

    /**
     * Creates one entry per distinct ref key.
     *
     * @param refs refs to include in tree
     * @return entries of the tree
     */
    @Override
    protected List filterRefs(@NotNull List refs) {
        List entries = new ArrayList<>();
        Set seen = new HashSet<>();

        for (RefListItem ref : (List<RefListItem>) refs) {
            String name = ref.getFullName();

            // Set.add returns false for names already seen, so the first ref of each name wins.
            // For example, refs a, a, b give entries for a and b only.
            if (seen.add(name)) {
                entries.add(new LabelInfo(ref, name, false));
            }
        }
        return entries;
    }

    @Override
    protected GraphPanel createTable(RefPairSource entries, Composite container, RevealListener listener, WaitCursorManager waiter) {
        // Every revision gets a null comment.
        CommentProvider commentProvider = revision -> null;

        RefLabelWriter writer = new RefLabelWriter(this);
        LabelRenderer labelPainter = new LabelRenderer(writer);
        GraphLaneSorter laneSorter = new GraphLaneSorter(new BranchColorizer(new GraphColors()));
        CachedGraphPainter painter = new RefTreeRenderer(this, entries, commentProvider, new GraphColors(), labelPainter, laneSorter, writer);
        GraphLayout graphLayout = new GraphLayout(refTable.buildColumns(painter, true), painter);
        GraphPanel graphPanelTable = new SelectionPreservingList(container, graphLayout);

        // The painter needs the table's control, so this step waits until the table exists.
        painter.setControl(graphPanelTable.getControl());
        refTable.attach(graphPanelTable, graphLayout);
        refTable.loadSettings();

        SearchNavigator.create(graphPanelTable, new LabelMatcher());

        UrlMenuProvider varsAttributes = new UrlMenuProvider();

        filterController = CommitPopupHandler.create(graphPanelTable, new RefFilterAdapter(this, varsAttributes),
            labelPainter, waiter, (name, varsValue) -> {
                // Rows are searched in table order, and the first match is the only one selected;
                // with no match the selection stays as it is.
                List revisions = graphPanelTable.getItems();
                for (GraphRevision revision : (List<GraphRevision>) revisions) {
                    if (name.equals(revision.getComparator())) {
                        graphPanelTable.setSelectedItems(true /*properList*/, new GraphRevision[]{revision});
                        return;
                    }
                }
            });
        return graphPanelTable;
    }

    @Override
    @Nullable
    protected BlockSplit computeRows(@NotNull List nodes, @NotNull Set revisions, boolean reverse, @NotNull List entries, boolean dropGraph) {
        // No row split is computed; null is returned for every input.
        return null;
    }

    public void setFallbackHandler(PopupMenuShower contextMenuProvider) {
        // filterController is assigned only in createTable, so calling this earlier throws
        // NullPointerException.
        filterController.setFallbackHandler(contextMenuProvider);
    }
}
