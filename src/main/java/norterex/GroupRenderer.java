package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands icon and text drawing to the OutputItem node itself, so each item type decides how it
 * looks.
 */
public final class GroupRenderer extends BaseNodeRendererFactory<OutputItem> {
	@Nullable
	@Override
	public Drawable getIcon(@NotNull OutputItem node, @NotNull NodeCommand lock) {
		return node.createListener();
	}

	@Override
	public void render(@NotNull OutputItem node, @NotNull NodeCommand widget, @NotNull TextAttributes attributes) {
		node.render(attributes);
	}
}
