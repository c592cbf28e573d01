/*
 * A Pathed item that also provides a non-null title.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Titled extends Pathed
{
	@NotNull String getTitle();
}
