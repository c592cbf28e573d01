/*
 * Follows a drag on the journal table. It remembers the node only when exactly one row is dragged,
 * and clears it when the drag finishes. On finish and on cancel it asks the panel to show the move
 * handler's message as a tooltip.
 */
package norterex;

import java.util.List;

class CommitDragListener implements DragCallbacks {
    private CommitNode2 lastSelected;
    final MoveCommitHandler handler;
    final JournalTab journalTab;

    CommitDragListener(JournalTab journalTab, MoveCommitHandler handler) {
        this.journalTab = journalTab;
        this.handler = handler;
    }

    @Override
    public void dragCanceled() {
        this.journalTab.panel.showMessage(this.handler);
    }

    @Override
    public void dragStarted(List items) {
        // Drags of zero rows or several rows record nothing.
        if (items.size() != 1) {
            return;
        }
        this.lastSelected = (CommitNode2) ((PlaceholderRenderer) items.get(0)).getData();
    }

    @Override
    public void dragFinished() {
        if (this.lastSelected != null) {
            this.lastSelected = null;
        }

        this.journalTab.panel.showMessage(this.handler);
    }
}
