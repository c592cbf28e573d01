/*
 * Callbacks through which InlinePreviewController asks which sides get items, fetches a target's
 * items, and hands off drawing, tooltip text, clicks and menu entries for each item or target.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PreviewHandler
{
    boolean supportsSide(@NotNull final DiffSide diffSide);

    @NotNull
    List getItems(@NotNull final Object object, @NotNull final DiffSide diffSide);

    boolean paintItem(int y, int width, LineItem lineItem, org.eclipse.swt.graphics.GC gc);

    boolean fillTooltip(@NotNull final LineItem lineItem, @NotNull final TextAttributes textAttributes);

    boolean onItemClicked(@NotNull final LineItem lineItem);

    boolean fillItemMenu(@NotNull final LineItem lineItem, @NotNull final MenuBuilder menuBuilder);

    boolean fillPreviewMenu(@NotNull final Object object, int lineIndex, @NotNull final MenuBuilder menuBuilder, boolean isLeft);

}
