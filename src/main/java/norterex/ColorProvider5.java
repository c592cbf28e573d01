/*
 * Supplies the non-null color DiffRenderer uses as the foreground for a TextStyle2.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public interface ColorProvider5
{
	@NotNull
	public Color colorFor( @NotNull TextStyle2 scopes );
}
