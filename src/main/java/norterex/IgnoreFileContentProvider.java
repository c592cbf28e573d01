/*
 * Renders nodes of the ignore-file tree: each node gets the icon supplied at construction, and its
 * text attributes are filled by the node's own describe method. The TreeNode overrides cast to
 * IgnoreStatusText, so the tree must hold only such nodes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IgnoreFileContentProvider extends BaseNodeRendererFactory {
    final Drawable icon;
    final EditIgnoreFileDialog owner;

    IgnoreFileContentProvider(EditIgnoreFileDialog owner, Drawable icon) {
        this.owner = owner;
        this.icon = icon;
    }

    /**
     * The node and command are ignored, so every row shows the same icon.
     */
    public Drawable getIcon(@NotNull IgnoreStatusText node, @NotNull NodeCommand command) {
        return icon;
    }

    public void applyValue(@NotNull IgnoreStatusText node, @NotNull NodeCommand command, @NotNull TextAttributes attributes) {
        node.describe(attributes);
    }

    @Override
    public void fillContent(@NotNull TreeNode node, @NotNull NodeCommand value, @NotNull TextAttributes attributes) {
        applyValue((IgnoreStatusText) node, value, attributes);
    }

    @Override
    public Drawable createContent(@NotNull TreeNode node, @NotNull NodeCommand value) {
        return getIcon((IgnoreStatusText) node, value);
    }
}
