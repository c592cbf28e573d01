/*
 * Supplies LabelRenderer with each item's styled label text and whether it is right-aligned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextProvider<T> {

    public abstract void fillText( @NotNull T target, boolean selected, @NotNull TextAttributes attributes );

    public abstract boolean isRightAligned();
}
