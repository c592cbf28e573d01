/*
 * Maps a table element to a color, or to null when the element gets no special color.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CellColorProvider {
	@Nullable
	ColorSpec getColor(@NotNull Object element);
}
