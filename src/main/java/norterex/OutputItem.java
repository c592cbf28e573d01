/*
 * Base for every node in the output tree; subclasses give an optional icon through createListener
 * and their text through render.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class OutputItem extends TreeNode {
	@Nullable
	public abstract Drawable createListener();

	public abstract void render(@NotNull TextAttributes attributes);

	protected OutputItem() {
		// Nothing
	}
}
