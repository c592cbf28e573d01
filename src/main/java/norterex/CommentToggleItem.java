package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Radio-style menu item checked while the refs panel's selection equals this item's selection
 * value.
 */
final class CommentToggleItem extends UiAction {
    private final RefsNodeView node;
    private final GraphConsumer selection;

    public CommentToggleItem(@NotNull RefsNodeView node, @NotNull GraphConsumer selection) {
        if (node == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (selection == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        this.node = node;
        this.selection = selection;
        this.setSelectable(true);
        this.setRadioStyle(true);
        this.activate(node);
        // The listener keeps the check state in sync when the selection changes elsewhere.
        node.addRefsListener(panel -> this.updateChecked((AbstractRefsPanel)panel));
    }

    @Override
    protected void getIndex() {
        this.node.select(this.selection);
    }

    private void updateChecked(AbstractRefsPanel panel) {
        // Reference equality: the item is checked only for this exact selection object.
        this.setSelected(panel.getSelection() == this.selection);
    }
}
