/*
 * Tab that builds the journal table for an AbstractCommitPanel and wires painting, search, drag
 * and drop, and the popup menu around it. createControl creates the painter, rows and layout,
 * stores the resulting SelectionSource in the panel's table field, and then lets the panel bind
 * and attach it. Everything that later reads panel.table relies on that assignment. Focus is
 * tracked on the table's control.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class JournalTab extends FocusGroupPanel {
    final AbstractCommitPanel panel;

    JournalTab(AbstractCommitPanel panel, String id, String title, FocusTracker tracker) {
        super(id, title, tracker);
        this.panel = panel;
    }

    @Override
    protected Control createExtraControl(@NotNull Composite parent) {
        // The panel may return null here.
        return this.panel.createControl(parent);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        final BorderPanel border = BorderPanel.createFramed(parent);
        LabelRenderer labelRenderer = new LabelRenderer(new PanelAdapter(this));
        // No row gets a comment: the provider returns null for every node.
        CommentProvider comments = (node) -> {
            return null;
        };
        RefPairSource handler = this.panel.createHandler();
        CachedGraphPainter painter = new CommitRowRenderer(this, handler, comments, this.panel.rowFormat, labelRenderer);
        List rows = this.panel.createRows(painter);
        GraphLayout layout = new GraphLayout(rows, painter);
        SelectionSource view = new SelectionSource(this, border.getFrame(), layout);
        // Assigned before the panel's bind and attach hooks run and before the search setup below
        // reads panel.table.
        this.panel.table = view;
        painter.setControl(view.getControl());
        this.panel.bindView(view, layout);
        this.panel.attachView(view);
        // A row matches a search when the filter matches the panel's describe text for it.
        SearchNavigator.create(this.panel.table, (node, filter) -> {
            return filter.doesMatch(this.panel.describe((CommitNode2) node));
        });
        final MoveCommitHandler moveHandler = new MoveCommitHandler(this.panel);
        // Dragged rows contribute no extra items; drag state is tracked by CommitDragListener and
        // moves by MoveCommitHandler.
        TreeDragSource.start(view, 2, dragged -> {
            return Collections.emptyList();
        }, new CommitDragListener(this, moveHandler), () -> {
            return this.panel.colorScheme;
        });
        // The same move handler serves the drag listener's messages and the drops.
        TreeDropHandler.install(view, moveHandler);
        UrlMenuProvider contentProvider = new UrlMenuProvider();
        // The table control is registered with the wait cursor manager before the popup handler is
        // created.
        this.panel.commitSelection.addControl(this.panel.table.getControl());
        CommitPopupHandler.create(view, new StateBridge(this, contentProvider), labelRenderer, this.panel.commitSelection, (commit, flag) -> {
        });
        return border.layoutChild();
    }

    @Override
    protected Set focusComponents() {
        return Collections.singleton(this.panel.table.getControl());
    }
}
