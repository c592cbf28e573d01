package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renderer factory for trees whose nodes are {@link ObjectValue}s: the content, the text and the
 * tooltip of each node come from the provider, given the value the node holds.
 */
public final class TreeTableTooltipHandler extends BaseNodeRendererFactory {

	@NotNull
	private final TooltipProvider provider;

	/**
	 * The sort mode the tree starts with.
	 */
	@NotNull
	private final SortMode sortMode;

	public TreeTableTooltipHandler(@NotNull TooltipProvider provider, @NotNull SortMode sortMode) {
		this.provider = provider;
		this.sortMode = sortMode;
	}

	@Override
	@Nullable
	public Drawable createContent(@NotNull TreeNode node, @NotNull NodeCommand command) {
		return provider.getTooltipValue(((ObjectValue)node).requireValue(), command);
	}

	@Override
	public void fillContent(@NotNull TreeNode node, @NotNull NodeCommand command, @NotNull TextAttributes buffer) {
		provider.fillTooltip(((ObjectValue)node).requireValue(), command, buffer);
	}

	/**
	 * Fills the tooltip of the node from the provider.
	 */
	@Override
	protected void checkNodeArgs(@NotNull TreeNode node, @NotNull TextAttributes buffer) {
		super.checkNodeArgs(node, buffer);
		provider.showTooltip(((ObjectValue)node).requireValue(), buffer);
	}
}
