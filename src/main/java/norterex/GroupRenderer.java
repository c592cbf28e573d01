/*
 * Adapts the generic tree renderer callbacks to OutputItem nodes: the icon comes from
 * createListener and the text from render.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GroupRenderer extends BaseNodeRendererFactory {
	@Nullable
	public Drawable getIcon(@NotNull OutputItem node, @NotNull NodeCommand lock) {
		return node.createListener();
	}

	public void render(@NotNull OutputItem node, @NotNull NodeCommand widget, @NotNull TextAttributes attributes) {
		node.render(attributes);
	}

	@Nullable
	@Override
	public Drawable createContent(@NotNull TreeNode node, @NotNull NodeCommand command) {
		// The cast requires every node given to this renderer to be an OutputItem.
		return getIcon((OutputItem)node, command);
	}

	@Override
	public void fillContent(@NotNull TreeNode node, @NotNull NodeCommand command, @NotNull TextAttributes attributes) {
		render((OutputItem)node, command, attributes);
	}
}
