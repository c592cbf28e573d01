/*
 * Placeholder row that OutputGroup.flush inserts where older output lines were dropped; it has no
 * icon and renders as "...".
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EllipsisItem extends OutputItem {
	@Override
	@Nullable
	public Drawable createListener() {
		return null;
	}

	@Override
	public void render(@NotNull TextAttributes attributes) {
		attributes.setLinkData("...");
	}
}
