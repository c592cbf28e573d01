/*
 * Adds an item-updated callback, with a changed flag, to the change callbacks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ItemChangeListener extends FileItemChangeListener
{
	void onItemUpdated( @NotNull TreeController itemController, boolean changed );
}
