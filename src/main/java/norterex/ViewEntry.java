package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One entry shown in a compare view, bound to an item of the view's block chain.
 */
public interface ViewEntry {

	/**
	 * @return the item of the block chain this entry shows
	 */
	@NotNull
	ChainItem getChainItem();
}
