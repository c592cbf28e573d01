/*
 * Result of measuring a row: a preferred width, or null to take the remaining space.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class RowSize
{
    final Integer preferredWidth;

    public RowSize( @Nullable Integer preferredWidth )
    {
        this.preferredWidth = preferredWidth;
    }
}
