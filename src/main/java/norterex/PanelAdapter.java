/*
 * Text provider for the label renderer that fills a row's attributes through the panel. It makes
 * the text bold when LogModel.ENABLED is set and the commit at the row's index is published. Text
 * is never right-aligned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PanelAdapter implements TextProvider {
    final JournalTab owner;

    PanelAdapter(JournalTab owner) {
        this.owner = owner;
    }

    public void delegateFill(@NotNull CommitNode2 node, boolean flag, @NotNull TextAttributes message) {
        if (LogModel.ENABLED && ((CommitNode2) node.getIndex().getCommit()).isPublished()) {
            message.setBold(true);
        }

        this.owner.panel.fillRow(node, flag, message);
    }

    @Override
    public boolean isRightAligned() {
        return false;
    }

    @Override
    public void fillText(@NotNull Object item, boolean flag, @NotNull TextAttributes message) {
        // Every item is cast to CommitNode2.
        this.delegateFill((CommitNode2) item, flag, message);
    }
}
