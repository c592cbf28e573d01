package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

/**
 * Watches the mouse over the journal graph: over a link to hidden commits the hand cursor shows,
 * and a click on it shows 10 more commits of that link's role until the selected ref changes.
 */
class DividerDragListener implements Listener {
    final JournalPanel journal;
    final Control control;
    final GraphPanel graph;

    DividerDragListener(JournalPanel journal, Control control, GraphPanel graph) {
        this.journal = journal;
        this.control = control;
        this.graph = graph;
    }

    @Override
    public void handleEvent(Event event) {
        CommitRole role = findRole(event.x, event.y);
        if (event.type == SWT.MouseMove) {
            this.control.setCursor(role != null ? this.control.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
            return;
        }

        if (role == null) {
            return;
        }

        // Like ShowMoreCommitsItem, but only for the role of the clicked link; incoming commits
        // are behind commits shown with their own role.
        if (role == CommitRole.AHEAD) {
            this.journal.aheadLimit += 10;
        } else if (role == CommitRole.BEHIND || role == CommitRole.INCOMING) {
            this.journal.behindLimit += 10;
        } else if (role == CommitRole.AUXILIARY) {
            this.journal.auxiliaryLimit += 10;
        } else {
            this.journal.commonLimit += 10;
            this.journal.graph.setDepth(this.journal.commonLimit);
        }
        this.journal.graph.scheduleJournalUpdate();
    }

    /**
     * The role of the hidden commits whose link lies under the point, or null.
     */
    @Nullable
    private CommitRole findRole(int x, int y) {
        AttributeResult cell = this.graph.cellAt(x, y);
        if (cell == null || !(cell.getFirst() instanceof CommitEntry)) {
            return null;
        }
        return this.journal.findCommitBranch((CommitEntry) cell.getFirst(), (Integer) cell.getSecond(), (Integer) cell.getThird());
    }
}
