/*
 * Declares an item with a non-null path and a non-null label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Pathed
{
	@NotNull String getPath();

	@NotNull String getLabel();
}
