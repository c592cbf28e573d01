/*
 * Radio-style menu item that makes its color provider the active one of a refs panel, and stays
 * checked while that provider is active.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitColoringItem extends UiAction {
    private final AbstractRefsPanel node;
    private final GraphConsumer selection;

    public CommitColoringItem(@NotNull AbstractRefsPanel node, @NotNull GraphConsumer selection) {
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
        // Sets the initial check state before the listener exists, so the item is correct when
        // first shown.
        this.updateChecked(node);
        // Re-checks on every panel notification, so choosing another provider through any item
        // unchecks this one.
        node.addListener(panel -> this.updateChecked((AbstractRefsPanel)panel));
    }

    @Override
    protected void executeAction() {
        this.node.setColorProvider(this.selection);
    }

    private void updateChecked(AbstractRefsPanel panel) {
        // Uses an identity comparison: only this exact provider instance counts as selected.
        this.setSelected(panel.getColorProvider() == this.selection);
    }
}
